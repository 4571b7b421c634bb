/*
 * groups is the groupList object of the application's CustomGroupManager, taken at construction,
 * so changes made to that list show here. refresh() is passed straight to CustomGroupManager.
 */
package com.prirarix.whistle.app.manager;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CustomOrgListBean;

import java.util.List;

/**
 * The user's custom groups. The list is the one the app's CustomGroupManager keeps and loads from
 * the server.
 */
public final class ChatGroupManager {
    private final WhistleApplication application;
    public final List<CustomOrgListBean.GroupInfo> groups;

    public ChatGroupManager(WhistleApplication application) {
        this.application = application;
        this.groups = application.customGroupManager.groupList;
    }

    public void refresh() {
        application.customGroupManager.refresh();
    }

    public CustomOrgListBean.GroupInfo findGroup(String groupId) {
        for (CustomOrgListBean.GroupInfo group : groups) {
            // A null groupId matches nothing, and the first group with an equal id is returned.
            if (groupId != null && groupId.equals(group.getGroup_id())) {
                return group;
            }
        }
        return null;
    }
}
