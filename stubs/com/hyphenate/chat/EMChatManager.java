/*
 * Stand-in for the Hyphenate chat SDK's chat manager (the SDK is not served by any registry). A
 * sent message is kept in the sender's conversation and delivered, unread, to the conversation of
 * each receiver: the peer of a single chat, or every other member of a group.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * Listeners are only stored. Nothing in this stub ever calls them, so no listener hears of an
     * incoming message. In the Hyphenate SDK, registered listeners get onMessageReceived for each
     * message that arrives.
     */
    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The logged-in user's conversation with this id, or null when there is none. */
    public EMConversation getConversation(String id) {
        String user = client.getCurrentUser();
        if (user == null || id == null) {
            return null;
        }
        synchronized (EMClient.class) {
            return EMClient.conversationsOf(user).get(id);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = getConversation(id);
        String user = client.getCurrentUser();
        if (conversation == null && createIfNotExists && user != null) {
            conversation = conversationOf(user, id, type);
        }
        return conversation;
    }

    public Map<String, EMConversation> getAllConversations() {
        String user = client.getCurrentUser();
        synchronized (EMClient.class) {
            return user == null ? Collections.<String, EMConversation>emptyMap()
                    : new java.util.HashMap<>(EMClient.conversationsOf(user));
        }
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void markAllConversationsAsRead() {
        for (EMConversation conversation : getAllConversations().values()) {
            conversation.markAllMessagesAsRead();
        }
    }

    /**
     * deleteMessages is ignored, and the whole conversation with its messages is dropped from
     * memory either way. In the Hyphenate SDK the flag decides whether the stored messages are
     * deleted too.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String user = client.getCurrentUser();
        synchronized (EMClient.class) {
            return user != null && EMClient.conversationsOf(user).remove(id) != null;
        }
    }

    /**
     * Delivery happens at once on the caller's thread, and the status is SUCCESS before this
     * returns, with no server involved. The Hyphenate SDK sends in the background and reports the
     * outcome later.
     */
    public void sendMessage(EMMessage message) {
        String sender = client.getCurrentUser();
        if (sender == null) {
            message.status = EMMessage.Status.FAIL;
            return;
        }
        message.from = sender;
        message.direct = EMMessage.Direct.SEND;
        message.status = EMMessage.Status.SUCCESS;
        boolean group = message.chatType == EMMessage.ChatType.GroupChat;
        EMConversation.EMConversationType type = group ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat;
        conversationOf(sender, message.to, type).append(message);
        List<String> receivers = new ArrayList<>();
        if (group) {
            EMGroup emGroup;
            synchronized (EMClient.class) {
                emGroup = EMClient.groups.get(message.to);
            }
            if (emGroup != null) {
                receivers.addAll(emGroup.getMembers());
            }
            receivers.remove(sender);
        } else {
            receivers.add(message.to);
        }
        for (String receiver : receivers) {
            conversationOf(receiver, group ? message.to : sender, type).append(message.copyForReceiver());
        }
    }

    /** Fetches a remote file into localPath (http and file urls). */
    public void downloadFile(String remoteUrl, String localPath, Map<String, String> headers, EMCallBack callback) {
        try {
            InputStream in = remoteUrl.startsWith("/") ? new FileInputStream(remoteUrl) : new URL(remoteUrl).openStream();
            OutputStream out = new FileOutputStream(new File(localPath));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(400, e.getMessage());
            }
        }
    }

    private static EMConversation conversationOf(String user, String id, EMConversation.EMConversationType type) {
        synchronized (EMClient.class) {
            Map<String, EMConversation> map = EMClient.conversationsOf(user);
            EMConversation conversation = map.get(id);
            if (conversation == null) {
                conversation = new EMConversation(id, type);
                map.put(id, conversation);
            }
            return conversation;
        }
    }
}
