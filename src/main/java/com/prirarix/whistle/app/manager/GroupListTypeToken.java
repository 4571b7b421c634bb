/*
 * Subclassing TypeToken with concrete type arguments lets gson recover the List<GroupInfo> type at
 * runtime; the manager is only stored.
 */
package com.prirarix.whistle.app.manager;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CustomOrgListBean;

import java.util.List;

/**
 * Type of the cached group list.
 */
public final class GroupListTypeToken extends TypeToken<List<CustomOrgListBean.GroupInfo>> {
    final ChatGroupManager manager;

    public GroupListTypeToken(ChatGroupManager manager) {
        this.manager = manager;
    }
}
