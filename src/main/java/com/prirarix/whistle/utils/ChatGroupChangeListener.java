/*
 * Receives group events from the chat SDK, and every handler ends in one local broadcast through
 * send, which screens receive by action string. Removal and dissolution delete the local
 * conversation first and then broadcast, so receivers already find it gone. Member joins and exits
 * only announce the group again, with no name. Broadcasts go through the application-wide
 * LocalBroadcastManager, so they stay inside this app.
 */
package com.prirarix.whistle.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Tells the chat screens about group changes ("groupId" and "groupName" extras). A group the user
 * was removed from or that was dissolved also loses its conversation.
 */
public final class ChatGroupChangeListener implements EMGroupChangeListener {
    private final ChatHelper chatHelper;

    public ChatGroupChangeListener(ChatHelper chatHelper) {
        this.chatHelper = chatHelper;
    }

    private static void send(String action, String groupId, String groupName) {
        Intent intent = new Intent(action);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        LocalBroadcastManager.getInstance(WhistleApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onUserRemoved(String groupId, String groupName) {
        // Deleting before sending means a screen reacting to the broadcast no longer finds the
        // conversation; onGroupDestroyed keeps the same order.
        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
        send("com.prirarix.whistle.action_emgroup_user_removed", groupId, groupName);
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
        send("com.prirarix.whistle.action_emgroup_destroy", groupId, groupName);
    }

    /**
     * The group kept in the chat client already has its new members; the screens show it again.
     */
    @Override
    public void onMemberJoined(String groupId, String member) {
        // groupName is null for this action, so receivers must not rely on that extra here.
        send("com.prirarix.whistle.action_fetch_group_info_succeed", groupId, null);
    }

    @Override
    public void onMemberExited(String groupId, String member) {
        send("com.prirarix.whistle.action_fetch_group_info_succeed", groupId, null);
    }
}
