/* Stand-in for the Hyphenate chat SDK (not served by any registry): a chat group and its members. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    String groupName;
    String owner;
    final List<String> members = new ArrayList<>();
    boolean msgBlocked;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() { return groupId; }

    public String getGroupName() { return groupName; }

    public String getOwner() { return owner; }

    public synchronized List<String> getMembers() { return new ArrayList<>(members); }

    public int getMemberCount() { return members.size(); }

    public boolean isMsgBlocked() { return msgBlocked; }
}
