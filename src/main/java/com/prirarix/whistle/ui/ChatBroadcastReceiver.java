/*
 * Dispatches several app broadcasts to one ChatActivity by action. A voice-mode change updates an
 * icon, and user updates or message deletions refresh the chat fragment if it exists. Every other
 * action is handled as a group event, and only when chatType is 2 and the intent's "groupId"
 * equals chatId. A fetched-group action redraws the title and do-not-disturb icon; anything else
 * is treated as removal or dissolution, shows a toast and finishes.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;

/**
 * Keeps the open chat in step: the voice-mode icon, the message list, the group title, and closes
 * the chat when the user left or lost the group.
 */
final class ChatBroadcastReceiver extends BroadcastReceiver {
    final ChatActivity activity;

    ChatBroadcastReceiver(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.prirarix.whistle.action_voice_play_model_changed".equals(action)) {
            activity.updateVoiceModeIcon();
        } else if ("com.prirarix.whistle.update_user".equals(action)
                || "com.prirarix.whistle.chat_message_delete".equals(action)) {
            if (activity.chatFragment != null) {
                activity.chatFragment.refresh();
            }
        } else if (activity.chatType == 2 && activity.chatId.equals(intent.getStringExtra("groupId"))) {
            if ("com.prirarix.whistle.action_fetch_group_info_succeed".equals(action)) {
                activity.showGroupTitle(EMClient.getInstance().groupManager().getGroup(activity.chatId));
                activity.updateNotDisturbIcon(activity.chatId);
            } else {
                String groupName = intent.getStringExtra("groupName");
                // Only the user-removed action picks the remove_from text; every other group
                // action gets group_destroy. Both are filled with the intent's groupName.
                ToastUtils.makeText("com.prirarix.whistle.action_emgroup_user_removed".equals(action)
                        ? activity.getString(R.string.remove_from, groupName)
                        : activity.getString(R.string.group_destroy, groupName), Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }
}
