/*
 * Takes a message id from the broadcast as a string and, if it is all digits, cancels that id's
 * notification through the StatusBarManager given at construction.
 */
package com.prirarix.whistle.app.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Removes the status bar notification of a recalled message (the "msg_id" extra).
 */
final class CancelNotificationReceiver extends BroadcastReceiver {
    private final StatusBarManager manager;

    CancelNotificationReceiver(StatusBarManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msgId = intent.getStringExtra("msg_id");
        // Empty or non-numeric ids are ignored, so parseInt is never given letters.
        if (!TextUtils.isEmpty(msgId) && TextUtils.isDigitsOnly(msgId)) {
            manager.cancelNotification(Integer.parseInt(msgId), 2);
        }
    }
}
