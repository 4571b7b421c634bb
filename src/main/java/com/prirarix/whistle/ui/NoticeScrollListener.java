/*
 * Switches the adapter between its scrolling and idle modes as the list's scroll state changes.
 */
package com.prirarix.whistle.ui;

import android.widget.AbsListView;

/**
 * While the list moves, the row pictures wait; once it rests they are loaded.
 */
final class NoticeScrollListener implements AbsListView.OnScrollListener {
    final CollectedNoticesActivity activity;

    NoticeScrollListener(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Idle first lets pictures load again. notifyDataSetChanged then rebinds the visible
            // rows so the pictures they skipped get loaded.
            activity.adapter.onScrollIdle();
            activity.adapter.notifyDataSetChanged();
        } else {
            // Touch scrolling and flinging both count as moving.
            activity.adapter.onScrollStart();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
