/*
 * Retry hands off to the conversation fragment's refresh, the same path MessageReceivedRunnable
 * uses when new messages arrive.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.widget.AnanLoadingView;

/**
 * The loading view's retry button loads the conversations again.
 */
final class LoadingRetryListener extends AnanLoadingView.AbstractRefreshListener {
    final ConversationListActivity activity;

    LoadingRetryListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPerformRefresh() {
        activity.conversationFragment.refresh();
    }
}
