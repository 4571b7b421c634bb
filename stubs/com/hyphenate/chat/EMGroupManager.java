/* Stand-in for the Hyphenate chat SDK's group manager (the SDK is not served by any registry). */
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private final EMClient client;
    private final List<EMGroupChangeListener> listeners = new ArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public EMGroup getGroup(String groupId) {
        synchronized (EMClient.class) {
            return EMClient.groups.get(groupId);
        }
    }

    public List<EMGroup> getAllGroups() {
        String user = client.getCurrentUser();
        List<EMGroup> result = new ArrayList<>();
        synchronized (EMClient.class) {
            for (EMGroup group : EMClient.groups.values()) {
                if (group.members.contains(user)) {
                    result.add(group);
                }
            }
        }
        return result;
    }

    /**
     * The callback runs at once on the caller's thread, from the local store. The Hyphenate SDK
     * asks its server and answers later.
     */
    public void asyncGetGroupFromServer(String groupId, EMValueCallBack<EMGroup> callback) {
        EMGroup group = getGroup(groupId);
        if (group != null) {
            callback.onSuccess(group);
        } else {
            callback.onError(600, "group " + groupId + " does not exist");
        }
    }

    /**
     * Listeners are kept but never called here, whereas the Hyphenate SDK tells them of group
     * changes.
     */
    public synchronized void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void blockGroupMessage(String groupId) {
        EMGroup group = getGroup(groupId);
        if (group != null) {
            group.msgBlocked = true;
        }
    }

    public void unblockGroupMessage(String groupId) {
        EMGroup group = getGroup(groupId);
        if (group != null) {
            group.msgBlocked = false;
        }
    }

    /** Creates a group owned by the logged-in user, with the given members. */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, Object option) {
        EMGroup group = new EMGroup(java.util.UUID.randomUUID().toString());
        group.groupName = groupName;
        group.owner = client.getCurrentUser();
        group.members.add(group.owner);
        for (String member : allMembers) {
            if (!group.members.contains(member)) {
                group.members.add(member);
            }
        }
        synchronized (EMClient.class) {
            EMClient.groups.put(group.getGroupId(), group);
        }
        return group;
    }

    public void changeGroupName(String groupId, String name) {
        EMGroup group = getGroup(groupId);
        if (group != null) {
            group.groupName = name;
        }
    }
}
