/*
 * Sets loadFromStart before loadData so the callback clears the old rows when the first page
 * arrives, instead of appending to them.
 */
package com.prirarix.whistle.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pulling the list down reads it again from the start.
 */
final class CollectedNoticeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MyCollectedNoticeFragment fragment;

    CollectedNoticeRefreshListener(MyCollectedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadFromStart = true;
        fragment.loadData();
    }
}
