/*
 * Closes the group name page when a broadcast names the same groupId; a null groupId on the page
 * never matches.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 当前群被解散或自己被移出该群时关闭群名称页面
 */
final class GroupNameReceiver extends BroadcastReceiver {
    final ChatGroupNameActivity activity;

    GroupNameReceiver(ChatGroupNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String groupId = intent.getStringExtra("groupId");
        if (activity.groupId != null && activity.groupId.equals(groupId)) {
            activity.finish();
        }
    }
}
