/*
 * Resets paging and reloads on any broadcast it is registered for; the intent's content is never
 * read.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * New, deleted or read messages and app changes reload the list from its first page.
 */
final class MessageListReceiver extends BroadcastReceiver {
    final AppMessageListActivity activity;

    MessageListReceiver(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Page 0 makes MessageLoadCallback clear the list. Restoring hasMore lets load-more work
        // again after an earlier short page.
        activity.pageIndex = 0;
        activity.hasMore = true;
        activity.loadMessages();
    }
}
