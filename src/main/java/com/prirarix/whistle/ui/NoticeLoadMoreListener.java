/*
 * Unlike refresh and retry, it leaves the refreshing flag alone, so loadNotices carries on from
 * where the list ends.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

/**
 * The end of the list reads the next page.
 */
final class NoticeLoadMoreListener extends FanrRefreshListView.OnLoadMoreListener {
    final CollectedNoticesActivity activity;

    NoticeLoadMoreListener(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.loadNotices();
    }
}
