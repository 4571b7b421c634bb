/*
 * Rebuilds the select-user screen's state after the activity is recreated. The saved JSON strings
 * for the org tree and for the selected orgs, groups and users are parsed off the main thread with
 * the shared Gson instance. The results are merged into the maps of the activity's selection
 * manager. When parsing is done, onPostExecute runs on the main thread, reloads the activity's
 * selection maps and only then builds the views.
 */
package com.prirarix.whistle.module.contact.view;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.Map;

/**
 * 页面重建时，在后台从保存的 JSON 恢复组织树和选择，完成后初始化页面
 */
final class RestoreStateTask extends AsyncTask<Void, Void, Void> {
    final SelectUserActivity activity;
    private final String orgTree;
    private final String selectedOrgs;
    private final String selectedGroups;
    private final String selectedUsers;

    RestoreStateTask(SelectUserActivity activity, String orgTree, String selectedOrgs,
                     String selectedGroups, String selectedUsers) {
        this.activity = activity;
        this.orgTree = orgTree;
        this.selectedOrgs = selectedOrgs;
        this.selectedGroups = selectedGroups;
        this.selectedUsers = selectedUsers;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // 保存的是各个 Map 的 JSON；只保存了非空的部分，未保存的为 null
        if (orgTree != null) {
            // The anonymous TypeToken keeps the full generic Map type, so Gson builds beans of the
            // named class rather than plain maps. putAll merges into the existing map, so a key
            // already present is overwritten by the saved entry.
            Map<String, OrgTreeBean> map = WhistleUtils.gson.fromJson(orgTree,
                    new TypeToken<Map<String, OrgTreeBean>>() {
                    }.getType());
            activity.selectionManager.getOrgTree().putAll(map);
        }
        if (selectedOrgs != null) {
            Map<String, OrgInfoBean> map = WhistleUtils.gson.fromJson(selectedOrgs,
                    new TypeToken<Map<String, OrgInfoBean>>() {
                    }.getType());
            activity.selectionManager.getSelectedOrgs().putAll(map);
        }
        if (selectedGroups != null) {
            Map<String, CustomOrgListBean.GroupInfo> map = WhistleUtils.gson.fromJson(selectedGroups,
                    new TypeToken<Map<String, CustomOrgListBean.GroupInfo>>() {
                    }.getType());
            activity.selectionManager.getSelectedGroups().putAll(map);
        }
        if (selectedUsers != null) {
            Map<String, OrgUserBean> map = WhistleUtils.gson.fromJson(selectedUsers,
                    new TypeToken<Map<String, OrgUserBean>>() {
                    }.getType());
            activity.selectionManager.getSelectedUsers().putAll(map);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The maps are reloaded before initViews so that the first render already shows the
        // restored selection.
        activity.loadSelectionMaps();
        activity.initViews();
    }
}
