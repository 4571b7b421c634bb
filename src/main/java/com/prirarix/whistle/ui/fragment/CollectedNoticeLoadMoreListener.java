/*
 * Fires when the list reaches its end. It clears loadFromStart so the callback appends the next
 * page rather than replacing the rows.
 */
package com.prirarix.whistle.ui.fragment;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

/**
 * The end of the list reads the next page.
 */
final class CollectedNoticeLoadMoreListener extends FanrRefreshListView.OnLoadMoreListener {
    final MyCollectedNoticeFragment fragment;

    CollectedNoticeLoadMoreListener(MyCollectedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.loadFromStart = false;
        fragment.loadData();
    }
}
