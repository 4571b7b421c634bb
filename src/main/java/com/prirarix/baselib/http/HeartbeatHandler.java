/*
 * Handler that maps three message codes to WebSocketManager calls: 20001 marks the connection
 * unusable, 20002 reconnects and 20003 resends a heartbeat. Other codes are ignored. The
 * no-argument Handler constructor binds it to the Looper of the thread that creates it, so the
 * handling runs there.
 */
package com.prirarix.baselib.http;

import android.os.Handler;
import android.os.Message;

import com.prirarix.baselib.util.LogUtil;

public class HeartbeatHandler extends Handler {
    private static final String TAG = HeartbeatHandler.class.getSimpleName();

    @Override
    public void handleMessage(Message msg) {
        // Senders must post these literal what values; any other value falls through to default
        // and does nothing.
        switch (msg.what) {
            case 20001:
                // Declared in this case, it stays in scope for the later cases of the same switch,
                // which assign it without redeclaring.
                String debugInfo = "handle message : " + "MSG_WHAT_CHECK_HEARTBEAT";
                LogUtil.logDebug(TAG, debugInfo);
                setClientState();
                break;
            case 20002:
                debugInfo = "handle message : " + "MSG_WHAT_RETRY_CONNECT";
                LogUtil.logDebug(TAG, debugInfo);
                retryConnect();
                break;
            case 20003:
                debugInfo = "handle message : " + "MSG_WHAT_RESEND_HEARTBEAT";
                LogUtil.logDebug(TAG, debugInfo);
                sendHeartbeat();

                break;
            default:
                break;
        }
    }

    /**
     * 标记连接不可用
     */
    private void setClientState() {
        WebSocketManager.getInstance().setConnectDisable();
    }

    /**
     * 重连
     */
    private void retryConnect() {
        WebSocketManager.getInstance().reconnect();
    }

    /**
     * 发送心跳
     */
    private void sendHeartbeat() {
        WebSocketManager.getInstance().sendHeartbeat();
    }

}
