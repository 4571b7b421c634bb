/*
 * Handles pull-to-refresh: setting loadFromStart before loadHistory makes
 * ReceivedNoticeLoadCallback drop the existing notice rows when the first page arrives, and
 * loadExtraData reloads the subscription entry separately.
 */
package com.prirarix.whistle.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pulling the list down reads the notices and the subscription entry again from the start.
 */
final class ReceivedNoticeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeRefreshListener(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadFromStart = true;
        fragment.loadHistory();
        fragment.loadExtraData();
    }
}
