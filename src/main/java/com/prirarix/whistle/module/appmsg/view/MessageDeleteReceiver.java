/*
 * Broadcast receiver held by AppMessageDetailActivity that finishes the activity in response to
 * message deletions.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Closes the detail when its message is deleted (app_message_delete); a broadcast without a
 * msg_id deletes all messages.
 */
final class MessageDeleteReceiver extends BroadcastReceiver {
    final AppMessageDetailActivity activity;

    MessageDeleteReceiver(AppMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String msgId = intent.getStringExtra("msg_id");
        // An empty or missing msg_id finishes the activity even when notice is null. A given id
        // finishes it only when it equals the id of the notice being shown.
        if (TextUtils.isEmpty(msgId)
                || (activity.notice != null && msgId.equals(activity.notice.getMsg_id()))) {
            activity.finish();
        }
    }
}
