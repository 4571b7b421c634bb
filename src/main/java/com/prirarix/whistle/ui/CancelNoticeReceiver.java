/*
 * Listens for a broadcast carrying "msg_id". It shows a toast and closes AddAgendaActivity only
 * when that id equals the "msg_id" the activity was started with.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirarix.whistle.R;
import com.prirarix.whistle.widget.WhistleToast;

/**
 * Closes the new-event screen when the notice it was opened from is canceled by its sender.
 */
final class CancelNoticeReceiver extends BroadcastReceiver {
    final AddAgendaActivity activity;

    CancelNoticeReceiver(AddAgendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msgId = intent.getStringExtra("msg_id");
        // A broadcast without msg_id is ignored. Because the comparison starts from the received
        // id, an activity started without an id never matches.
        if (msgId != null && msgId.equals(activity.getIntent().getStringExtra("msg_id"))) {
            WhistleToast.makeText(activity, R.string.notice_is_canceled, 0).show();
            activity.finish();
        }
    }
}
