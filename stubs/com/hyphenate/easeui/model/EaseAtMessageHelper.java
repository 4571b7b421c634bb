/*
 * Stand-in for the Hyphenate UI kit's @-mention helper (not served by any registry). It keeps the
 * users picked to @ in the message being written, and finds the group messages that @ the
 * logged-in user (their "em_at_list" attribute names the user).
 */
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();
    private final List<String> toAtUserList = new ArrayList<>();
    private final Set<String> seenAtMeMsgIds = new HashSet<>();

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    public synchronized void addAtUser(String username) {
        if (!toAtUserList.contains(username)) {
            toAtUserList.add(username);
        }
    }

    /** The picked users whose "@nick" still stands in the content. */
    public synchronized List<String> getAtInfoList(String content) {
        List<String> list = new ArrayList<>();
        for (String username : toAtUserList) {
            if (content != null && content.contains(EaseConstant.AT_MARK + nickOf(username))) {
                list.add(username);
            }
        }
        return list;
    }

    public synchronized void initToAtUserList(List<String> usernames) {
        toAtUserList.clear();
        if (usernames != null) {
            toAtUserList.addAll(usernames);
        }
    }

    public synchronized void cleanToAtUserList() {
        toAtUserList.clear();
    }

    public synchronized List<String> getAtMeMsgIds(String groupId) {
        List<String> ids = new ArrayList<>();
        String me = EMClient.getInstance().getCurrentUser();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
        if (me == null || conversation == null) {
            return ids;
        }
        for (EMMessage message : conversation.getAllMessages()) {
            String atList = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_AT_MSG, "");
            if (message.direct() == EMMessage.Direct.RECEIVE && atList.contains("\"" + me + "\"")
                    && !seenAtMeMsgIds.contains(message.getMsgId())) {
                ids.add(message.getMsgId());
            }
        }
        return ids;
    }

    public boolean hasAtMeMsg(String groupId) {
        return !getAtMeMsgIds(groupId).isEmpty();
    }

    public synchronized void removeAtMeGroup(String groupId) {
        seenAtMeMsgIds.addAll(getAtMeMsgIds(groupId));
    }

    private static String nickOf(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null ? null : provider.getUser(username);
        return user == null ? username : user.getNick();
    }
}
