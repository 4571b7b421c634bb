/*
 * Pull-down sets the refreshing flag and then loads. These are the same two steps as
 * ReloadListener and NoticeCollectReceiver.
 */
package com.prirarix.whistle.ui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pulling the list down reads it again from the start.
 */
final class NoticeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final CollectedNoticesActivity activity;

    NoticeRefreshListener(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshing = true;
        activity.loadNotices();
    }
}
