/*
 * Reads the send permission from the application singleton on each broadcast, not from the intent.
 * It then applies it to the publish button and the sent tab.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * The permission to send notices changed: the publish button and the "sent" tab follow it, and a
 * user who lost it is moved off the "sent" tab.
 */
final class NoticeAuthorityReceiver extends BroadcastReceiver {
    final MyNoticeActivity activity;

    NoticeAuthorityReceiver(MyNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean permitted = WhistleApplication.getInstance().hasNoticePermission;
        activity.publishView.setVisibility(permitted ? View.VISIBLE : View.GONE);
        // A user without permission who is looking at the sent list is moved to the received list.
        // This passes the received-tab view to the activity's own click handler, just as a tap
        // would.
        if (!permitted && activity.sendedFragment != null && activity.sendedFragment.isVisible()) {
            activity.onClick(activity.findViewById(R.id.tv_received_notice_panel));
        }
        // Hiding the tab here can undo what NoticeRequestCallback showed for a user with sent
        // notices; whichever runs last decides.
        activity.sendedPanel.setVisibility(permitted ? View.VISIBLE : View.GONE);
    }
}
