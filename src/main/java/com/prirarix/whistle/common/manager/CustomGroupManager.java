/*
 * groupList starts empty and lives in memory. saveGroupList writes it as JSON to ConfigStore under
 * "group_list", and refresh asks WhistleHttpApi to fetch it again. The constructor reads nothing
 * from the store.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.db.ConfigStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's custom groups, loaded from the server and kept in the ConfigStore ("group_list").
 */
public final class CustomGroupManager {
    /**
     * The reference is final, so the contents change in place and other holders of the list see
     * the updates.
     */
    public final List<CustomOrgListBean.GroupInfo> groupList = new ArrayList<CustomOrgListBean.GroupInfo>();

    public CustomGroupManager() {
    }

    public void saveGroupList() {
        ConfigStore.putString("group_list", WhistleUtils.gson.toJson(groupList));
    }

    /**
     * Loads the list again; the request replaces and saves groupList itself.
     */
    public void refresh() {
        WhistleHttpApi.getInstance().getCustomGroupList(new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                // the list was already replaced by getCustomGroupList; nothing else listens here
            }
        });
    }
}
