/*
 * Registers a connectivity receiver in its constructor and keeps the last known state in
 * connected. Only a change from offline to online calls resendMsgInfo with the device token.
 * stop() only silences the resend; connected keeps updating until the owner unregisters the
 * receiver.
 */
package com.prirarix.whistle.app.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Watches the network while the main screen lives. When the network comes back, the server is
 * asked to resend the messages this device missed. The owner unregisters the receiver, then
 * calls stop().
 */
public final class ConnectivityMonitor {
    public final Context context;
    public final BroadcastReceiver receiver;
    public boolean connected;
    private boolean stopped;

    public ConnectivityMonitor(Context context) {
        this.context = context;
        // Seeded with the state at construction, so a broadcast that reports the network already
        // up doesn't trigger a resend.
        this.connected = WhistleUtils.isNetworkConnected(context);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean now = WhistleUtils.isNetworkConnected(c);
                if (!stopped && now && !connected) {
                    WhistleUtils.resendMsgInfo(WhistleApplication.getInstance().getDeviceToken(), null);
                }
                connected = now;
            }
        };
        context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public void stop() {
        stopped = true;
    }
}
