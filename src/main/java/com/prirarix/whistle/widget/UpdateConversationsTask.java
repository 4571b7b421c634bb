/*
 * Carries a new conversation list; run copies it into the list view's conversations and, when an
 * adapter is set, into the adapter's own conversations, then redraws. Both lists end up with the
 * same items in the same order.
 */
package com.prirarix.whistle.widget;

import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the conversations of the list and of its adapter with new ones and redraws the rows.
 */
final class UpdateConversationsTask implements Runnable {
    final WhistleConversationList listView;
    final List<EMConversation> newConversations;

    UpdateConversationsTask(WhistleConversationList listView, List<EMConversation> newConversations) {
        this.listView = listView;
        this.newConversations = newConversations;
    }

    @Override
    public void run() {
        // Copied first: the new list may be the very list the adapter holds.
        List<EMConversation> copy = new ArrayList<EMConversation>(newConversations);
        // Cleared and refilled in place, so any other holder of this list object sees the new
        // contents.
        listView.conversations.clear();
        listView.conversations.addAll(copy);
        WhistleConversationList.ConversationAdapter adapter = listView.conversationAdapter;
        if (adapter != null) {
            adapter.conversations.clear();
            adapter.conversations.addAll(copy);
            adapter.notifyDataSetChanged();
        }
    }
}
