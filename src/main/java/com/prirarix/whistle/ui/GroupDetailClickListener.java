/*
 * Starts the group detail screen for the current chat. The chat's id is passed as the "groupId"
 * extra, so the chat id is taken to be the group's id.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.module.chat.view.UserGroupDetailActivity;

/**
 * Opens the detail screen of the group this chat belongs to.
 */
final class GroupDetailClickListener implements View.OnClickListener {
    /**
     * Gives both the launch context and the chat id, which is read at click time.
     */
    final ChatActivity activity;

    GroupDetailClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UserGroupDetailActivity.class);
        intent.putExtra("groupId", activity.chatId);
        activity.startActivity(intent);
    }
}
