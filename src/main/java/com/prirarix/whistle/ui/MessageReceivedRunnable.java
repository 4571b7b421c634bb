/*
 * Wraps the conversation fragment's refresh in a Runnable so it can be posted. The same refresh
 * serves the loading view's retry.
 */
package com.prirarix.whistle.ui;

/**
 * On the main thread after messages arrived: refreshes the conversation list.
 */
final class MessageReceivedRunnable implements Runnable {
    final ConversationListActivity activity;

    MessageReceivedRunnable(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.conversationFragment.refresh();
    }
}
