/*
 * Turns the server's resend reply into a BridgeResult and reports it to the optional callback.
 * When the reply is OK and names message ids, it first starts loading those messages one by one
 * through WhistleUtils.
 */
package com.prirarix.whistle.common.utils;

import com.prirarix.whistle.app.manager.BizBridgeCallback;
import com.prirarix.whistle.common.entity.ResendMsgInfoResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.util.ArrayList;

/**
 * Reports the outcome of asking the server to resend the pending messages to this client, and
 * fetches each message that the reply names.
 */
final class ResendMsgInfoListener extends ResponseCallback {
    private final BizBridgeCallback.BridgeResult result;
    private final BizBridgeCallback.ResultCallback callback;

    ResendMsgInfoListener(BizBridgeCallback.BridgeResult result, BizBridgeCallback.ResultCallback callback) {
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        // enabled is set whatever the outcome; isSuccess needs a non-null reply that is OK.
        result.enabled = true;
        result.isSuccess = dataObject != null && dataObject.isOk();
        if (dataObject != null) {
            result.message = dataObject.getMsg();
            // The data object is serialised back to JSON for the bridge, even when the reply is
            // not OK.
            result.httpResult = WhistleUtils.gson.toJson(dataObject.getData());
            ResendMsgInfoResultBean data = (ResendMsgInfoResultBean) dataObject.getData();
            if (dataObject.isOk() && data != null && data.getMsg_ids() != null && !data.getMsg_ids().isEmpty()) {
                // The ids are copied because the load chain removes entries from the list it is
                // given. With the null listener, the loaded messages are not passed on from here.
                WhistleUtils.loadMessageInfo(new ArrayList<String>(data.getMsg_ids()), null);
            }
        }
        // The callback fires once the load has been started, not when it finishes.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
