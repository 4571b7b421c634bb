/*
 * Singleton, created on first use, that handles message-recall events from the WebSocket protocol.
 * It unpacks the message's packed payload as a RecallMessage and broadcasts the id and type under
 * the action "recall_message". It then logs analytics event "124" with the school id, type and id.
 */
package com.prirarix.baselib.http;

import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.AnalyticsUtils;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.LogUtil;

import java.util.Map;

public class RecallHandler {
    private static final String TAG = RecallHandler.class.getSimpleName();

    private static RecallHandler handler;

    public static RecallHandler getInstance() {
        if (handler == null) {
            handler = new RecallHandler();
        }
        return handler;
    }

    /**
     * 消息撤回
     */
    public void recallMessage(WhistleWSProtocol.Message message) {
        try {
            // unpack throws when the packed payload is not a RecallMessage; the catch below then
            // skips both the broadcast and the analytics event.
            WhistleWSProtocol.RecallMessage recallMessage = message.getMessage().unpack(WhistleWSProtocol.RecallMessage.class);
            final String msgId = recallMessage.getMsgId();
            final String msgType = recallMessage.getMsgType();
            LogUtil.logDebug(TAG, "recall message : " + msgId + "  -- " + msgType);
            // Receivers of "recall_message" read the values under the keys msg_type and msg_id.
            Bundle bundle = new Bundle();
            bundle.putString("msg_type", msgType);
            bundle.putString("msg_id", msgId);
            BroadcastHelper.sendBroadcast("recall_message", bundle);
            BaseApplication instance = BaseApplication.getInstance();
            // Starts from the base event map for the current school, then adds the recalled
            // message's type and id.
            Map<String, String> eventMap = AnalyticsUtils.getBaseEventMap(instance.getSchoolId());
            eventMap.put("msg_type", msgType);
            eventMap.put("msg_id", msgId);
            AnalyticsUtils.onEvent(instance, "124", eventMap);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }


}
