/*
 * Handles connectivity broadcasts for MainPage by sending the device token again through
 * WhistleUtils.resendMsgInfo.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * When the network comes back, the push client id is sent to the server again, as on resume.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    final MainPage page;

    ConnectivityReceiver(MainPage page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The current network state is checked instead of the intent. Any broadcast therefore
        // resends only while connected and only when the token is non-empty.
        if (WhistleUtils.isNetworkConnected(context) && !TextUtils.isEmpty(page.app.getDeviceToken())) {
            WhistleUtils.resendMsgInfo(page.app.getDeviceToken(), null);
        }
    }
}
