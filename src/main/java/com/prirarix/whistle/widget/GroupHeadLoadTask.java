/*
 * The constructor tags the row with its conversation at once. run asks the chat client for the
 * group, and the success callback posts to the main handler. There the name and head are set only
 * if the row's tag is still the same conversation; on error the row is left as it is.
 */
package com.prirarix.whistle.widget;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.widget.CustomHeadView;

/**
 * Fetches a group from the server, on the worker thread, and then shows its name and head in the
 * row, if the row still shows that conversation.
 */
final class GroupHeadLoadTask implements Runnable {
    final WhistleConversationList.ConversationAdapter adapter;
    final String groupId;
    final ListHelper.ViewHolder holder;
    final EMConversation conversation;

    GroupHeadLoadTask(WhistleConversationList.ConversationAdapter adapter, String groupId,
            ListHelper.ViewHolder holder, EMConversation conversation) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.holder = holder;
        this.conversation = conversation;
        // The tag is set when the task is made, not when it runs. If the row is rebound to another
        // conversation in the meantime, the tag is replaced and the late result is dropped.
        holder.itemView.setTag(R.id.chv_head, conversation);
    }

    @Override
    public void run() {
        EMClient.getInstance().groupManager().asyncGetGroupFromServer(groupId, new EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(final EMGroup group) {
                // The callback may arrive on a client thread, so the views are touched only inside
                // the posted runnable.
                WhistleApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An identity comparison: the row must still show this very conversation
                        // object.
                        if (holder.itemView.getTag(R.id.chv_head) != conversation) {
                            return;
                        }
                        // A null group gives an empty name.
                        holder.getTextView(R.id.name).setText(group == null ? "" : group.getGroupName());
                        ((CustomHeadView) holder.getView(R.id.chv_head)).loadEMGroup(group);
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
    }
}
