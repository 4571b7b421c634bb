/*
 * Takes the same refresh steps as NoticeRefreshListener and NoticeCollectReceiver: it sets
 * refreshing, then loads.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.widget.AnanLoadingView;

/**
 * The loading view's retry button reads the collected notices again from the start.
 */
final class ReloadListener extends AnanLoadingView.AbstractRefreshListener {
    final CollectedNoticesActivity activity;

    ReloadListener(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPerformRefresh() {
        activity.refreshing = true;
        activity.loadNotices();
    }
}
