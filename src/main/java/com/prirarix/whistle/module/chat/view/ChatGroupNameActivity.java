/*
 * Shows the name of one chat group, taken from the chat SDK's local group cache for the "groupId"
 * extra, and closes at once when no id is given. While open, it listens for group-destroyed and
 * user-removed broadcasts through a receiver built with this activity. That receiver is registered
 * only when an id is present and is unregistered in onDestroy.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.BroadcastUtils;

/**
 * 会话群聊名称界面
 */
public class ChatGroupNameActivity extends SwipeBackActivity {

    static final String TAG = ChatGroupNameActivity.class.getSimpleName();

    String groupId;

    private BroadcastReceiver receiver = new GroupNameReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_name);
        setIphoneTitle(R.string.title_group_name);

        groupId = getIntent().getStringExtra("groupId");
        // Without an id there is nothing to look up, so the screen finishes and no receiver is
        // registered.
        if (groupId == null) {
            finish();
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            TextView groupNameTextView = (TextView) findViewById(R.id.tv_chat_group_name);
            // A group not yet in the local cache leaves the text view showing its layout default.
            if (group != null) {
                groupNameTextView.setText(group.getGroupName());
            }

            BroadcastUtils.register(receiver, "com.prirarix.whistle.action_emgroup_destroy",
                    "com.prirarix.whistle.action_emgroup_user_removed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(receiver);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
