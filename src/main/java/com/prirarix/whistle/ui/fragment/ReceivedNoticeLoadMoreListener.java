/*
 * Fired by FanrRefreshListView at the end of the list; clearing loadFromStart before loadHistory
 * makes ReceivedNoticeLoadCallback append the page rather than replace the notice rows.
 */
package com.prirarix.whistle.ui.fragment;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

/**
 * The end of the list reads the next page of notices.
 */
final class ReceivedNoticeLoadMoreListener extends FanrRefreshListView.OnLoadMoreListener {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeLoadMoreListener(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.loadFromStart = false;
        fragment.loadHistory();
    }
}
