/*
 * Forwards a chat message by sending a new text message built from it. The target is a group chat
 * or a one-to-one chat, reached through the Hyphenate chat client.
 */
package com.prirarix.whistle.common.manager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.whistle.common.entity.UserBean;

/**
 * Forwards a received chat message (an app's file reply) to a group or a user. The copy keeps
 * the text and the "file_name" attribute the confirm dialog shows.
 */
public final class SubscriptionUtils {

    private SubscriptionUtils() {
    }

    public static void forwardToGroup(EMMessage message, String groupId) {
        send(message, groupId, EMMessage.ChatType.GroupChat);
    }

    /** The chat id of a user is the jid. */
    public static void forwardToUser(EMMessage message, UserBean user) {
        send(message, user.getJid(), EMMessage.ChatType.Chat);
    }

    private static void send(EMMessage source, String to, EMMessage.ChatType chatType) {
        // A null message, or a null target such as a user without a jid, sends nothing.
        if (source == null || to == null) {
            return;
        }
        // Non-text bodies such as files or images become an empty text. Only the file_name
        // attribute is carried over, and only when it is set.
        String text = source.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) source.getBody()).getMessage() : "";
        EMMessage copy = EMMessage.createTxtSendMessage(text, to);
        copy.setChatType(chatType);
        String fileName = source.getStringAttribute("file_name", null);
        if (fileName != null) {
            copy.setAttribute("file_name", fileName);
        }
        EMClient.getInstance().chatManager().sendMessage(copy);
    }
}
