/*
 * One receiver is bound to one MyCollectedNoticeFragment. On any broadcast it receives, it reloads
 * that fragment's list from the first page. On the authority-changed action it first copies the
 * parent's permission flag into canSend.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A notice was collected or uncollected, or the permission to send changed: the list is read
 * again from the start.
 */
final class CollectedNoticeChangeReceiver extends BroadcastReceiver {
    final MyCollectedNoticeFragment fragment;

    CollectedNoticeChangeReceiver(MyCollectedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.prirarix.whistle.action_notice_authority_changed".equals(intent.getAction())) {
            fragment.canSend = fragment.parent.hasNoticePermission;
        }
        // Before the adapter exists, nothing is reloaded.
        if (fragment.adapter != null) {
            fragment.loadFromStart = true;
            fragment.loadData();
        }
    }
}
