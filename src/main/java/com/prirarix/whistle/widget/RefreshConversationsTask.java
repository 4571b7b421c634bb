/*
 * Posted as a Runnable; run has the list's conversationAdapter redraw its rows from the data it
 * already holds. A list with no adapter yet is left untouched.
 */
package com.prirarix.whistle.widget;

/**
 * Redraws the conversation rows from the data the adapter holds.
 */
final class RefreshConversationsTask implements Runnable {
    final WhistleConversationList listView;

    RefreshConversationsTask(WhistleConversationList listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        if (listView.conversationAdapter != null) {
            listView.conversationAdapter.notifyDataSetChanged();
        }
    }
}
