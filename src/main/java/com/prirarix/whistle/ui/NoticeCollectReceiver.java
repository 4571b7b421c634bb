/*
 * Handles a collect change by raising the refreshing flag and starting a notice load.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A notice was collected or uncollected: the list is read again from the start.
 */
final class NoticeCollectReceiver extends BroadcastReceiver {
    final CollectedNoticesActivity activity;

    NoticeCollectReceiver(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is set before the call so the load it starts already sees a refresh. These are
        // the same two steps as pull-down and retry.
        activity.refreshing = true;
        activity.loadNotices();
    }
}
