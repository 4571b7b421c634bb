/*
 * Pauses image loading through ImageLoaderUtils during a fling and resumes it in any other scroll
 * state.
 */
package com.prirarix.whistle.ui;

import android.widget.AbsListView;

import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * Holds back the app icons while the list flings and loads them once it slows down.
 */
final class ScrollListener implements AbsListView.OnScrollListener {
    final AppMessageListActivity activity;

    ScrollListener(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only flinging pauses loading. A touch scroll still loads, and both touch scrolling and
        // idle resume it.
        if (scrollState == SCROLL_STATE_FLING) {
            ImageLoaderUtils.pauseLoading();
        } else {
            ImageLoaderUtils.resumeLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
