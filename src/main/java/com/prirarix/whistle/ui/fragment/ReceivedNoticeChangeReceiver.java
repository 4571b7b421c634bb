/*
 * Broadcast receiver that hands each change to the fragment's delayed reload.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notices or app messages arrived, were read, deleted or recalled: the list is read again shortly
 * after, so that a burst of changes reloads it once.
 */
final class ReceivedNoticeChangeReceiver extends BroadcastReceiver {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeChangeReceiver(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The adapter is null until the fragment's view exists; broadcasts before then are
        // ignored, not queued.
        if (fragment.adapter != null) {
            fragment.postDelayedTask();
        }
    }
}
