/*
 * Gives the EaseUI notifier what to show for a new message: a title and line built from the
 * sender's display name, a count summary for many messages, a fixed icon, and the intent opened on
 * tap. Sender names come from the application's chatDataManager cache and fall back to the raw
 * chat id. The launch intent tells ChatActivity which chat to open and that it came from the
 * status bar.
 */
package com.prirarix.whistle.utils;

import android.content.Intent;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.model.EaseNotifier;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.ui.ChatActivity;

/**
 * Texts, icon and target of the status bar notification for a new chat message.
 */
public final class ChatNotificationInfoProvider implements EaseNotifier.EaseNotificationInfoProvider {
    private final ChatHelper chatHelper;
    private final WhistleApplication application;

    public ChatNotificationInfoProvider(ChatHelper chatHelper, WhistleApplication application) {
        this.chatHelper = chatHelper;
        this.application = application;
    }

    private String senderName(EMMessage message) {
        UserBean user = application.chatDataManager.getUser(message.getFrom());
        // Falls back to the sender's chat id when the user is not cached or has no name, so title
        // and line always carry some sender text.
        return user == null || user.getName() == null ? message.getFrom() : user.getName();
    }

    @Override
    public String getDisplayedText(EMMessage message) {
        // Only text bodies show their content; every other body type shows a fixed placeholder.
        String text = message.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) message.getBody()).getMessage() : "[消息]";
        return senderName(message) + ": " + text;
    }

    @Override
    public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
        return fromUsersNum + "个联系人发来" + messageNum + "条消息";
    }

    @Override
    public String getTitle(EMMessage message) {
        return senderName(message);
    }

    @Override
    public int getSmallIcon(EMMessage message) {
        return R.drawable.notification_notice_head;
    }

    /**
     * Opens the chat the message belongs to.
     */
    @Override
    public Intent getLaunchIntent(EMMessage message) {
        Intent intent = new Intent(application, ChatActivity.class);
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        // For a group message the chat to open is the group (getTo); for a single chat it is the
        // other person (getFrom). chatType 2 marks a group and 1 a single chat.
        intent.putExtra("uid", group ? message.getTo() : message.getFrom());
        intent.putExtra("chatType", group ? 2 : 1);
        intent.putExtra("statusbar", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
