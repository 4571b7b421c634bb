/*
 * Refreshes the conversation fragment on any broadcast it gets, without checking the action, so
 * the events that trigger it are chosen where it is registered.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new conversation, fetched group info or a change in unread counts refreshes the list.
 */
final class ConversationReceiver extends BroadcastReceiver {
    final ConversationListActivity activity;

    ConversationReceiver(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.conversationFragment.refresh();
    }
}
