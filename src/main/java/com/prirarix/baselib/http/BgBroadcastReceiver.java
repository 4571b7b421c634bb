/*
 * Handles heartbeat alarms and other broadcasts. When a network is connected and WebSocketManager
 * allows connections, it starts BackgroundService if the app is not in the foreground. In every
 * other case it only logs.
 */
package com.prirarix.baselib.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.LogUtil;

/**
 * 接收心跳及网络变化广播, APP 不在前台时启动后台服务
 */

public class BgBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = BgBroadcastReceiver.class.getSimpleName();

    public BgBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        boolean active = activeNetInfo != null && activeNetInfo.isConnected();
        if (active && WebSocketManager.getInstance().isConnectEnable()) {
            String message = intent.getAction();
            // CONNECTIVITY_ACTION only changes logging; every action with a network follows the
            // same path.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(message)) {
                LogUtil.logDebug(TAG, "onReceive: network state changed !");
            }
            LogUtil.logDebug(TAG, "onReceive: message -- " + message);
            // BackgroundService checks the foreground state again when it starts.
            if (!BaseApplication.getInstance().isAppAlive()) {
                Intent it = new Intent(context, BackgroundService.class);
                context.startService(it);
            }
        } else {
            LogUtil.logDebug(TAG, "onReceive: network unavailable !");
        }
    }
}
