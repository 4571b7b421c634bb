/*
 * Resets the page index and hasMore before loading, the same reset MessageListReceiver does. This
 * makes MessageLoadCallback clear the old rows.
 */
package com.prirarix.whistle.ui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pulling the list down reads the messages again from the first page.
 */
final class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AppMessageListActivity activity;

    PullRefreshListener(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.pageIndex = 0;
        activity.hasMore = true;
        activity.loadMessages();
    }
}
