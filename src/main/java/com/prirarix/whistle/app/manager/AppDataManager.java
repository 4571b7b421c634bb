/*
 * A lazily created singleton (getInstance is synchronized) that owns no selection state of its
 * own. Every selection getter returns a live map from SelectionManager.getInstance(), so a write
 * through any of them changes the one shared selection. Several getters return the same map under
 * two names, for example getSelectedOrgs and getAuthOrgOptMap. getSelectionJson flattens the maps
 * to id arrays, getReceiverBean parses SelectionManager's receiver json, and the app list is kept
 * as json in the "app_data" preferences.
 */
package com.prirarix.whistle.app.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.AuthorityBean;
import com.prirarix.whistle.common.entity.BaseBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The session's data: the receivers picked for a notice (kept in the app's one SelectionManager)
 * and the school's app list last loaded.
 */
public final class AppDataManager {
    /** Selection json for a notice: every kind of receiver. */
    public static final int TYPE_NOTICE = 110;
    /** Selection json for a custom group's members: orgs and users only. */
    public static final int TYPE_GROUP_MEMBERS = 111;

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static AppDataManager instance;

    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    private AppDataManager() {
    }

    /**
     * Looked up on every call and not kept, so the manager always uses SelectionManager's current
     * instance.
     */
    private static SelectionManager selection() {
        return SelectionManager.getInstance();
    }

    /**
     * Returns the field itself, so a caller that changes the map changes the selection.
     */
    public Map<String, OrgInfoBean> getSelectedOrgs() {
        return selection().selectedOrgs;
    }

    public Map<String, OrgUserBean> getSelectedUsers() {
        return selection().selectedUsers;
    }

    public Map<String, CustomOrgListBean.GroupInfo> getSelectedGroups() {
        return selection().selectedCustomOrgs;
    }

    /**
     * The same map as getSelectedGroups.
     */
    public Map<String, CustomOrgListBean.GroupInfo> getSelectedCustomOrgs() {
        return selection().selectedCustomOrgs;
    }

    public Map<String, AuthAdhocBean> getSelectedAdhocs() {
        return selection().selectedAdhocs;
    }

    public Map<String, AuthLabelBean> getSelectedLabels() {
        return selection().selectedLabels;
    }

    /**
     * These four return the same maps as the matching getSelected getters above.
     */
    public Map<String, OrgInfoBean> getAuthOrgOptMap() {
        return selection().selectedOrgs;
    }

    public Map<String, OrgUserBean> getAuthUserOptMap() {
        return selection().selectedUsers;
    }

    public Map<String, AuthAdhocBean> getAuthAdhocOptMap() {
        return selection().selectedAdhocs;
    }

    public Map<String, AuthLabelBean> getAuthLabelOptMap() {
        return selection().selectedLabels;
    }

    public Map<String, OrgTreeBean> getOrgTree() {
        return selection().orgTree;
    }

    /**
     * Serialized with the shared gson on each call, so the json shows the selection as it is at
     * the time of the call.
     */
    public String getOrgTreeJson() {
        return WhistleUtils.gson.toJson(selection().orgTree);
    }

    public String getSelectedOrgJson() {
        return WhistleUtils.gson.toJson(selection().selectedOrgs);
    }

    public String getSelectedUserJson() {
        return WhistleUtils.gson.toJson(selection().selectedUsers);
    }

    public String getSelectedCustomOrgJson() {
        return WhistleUtils.gson.toJson(selection().selectedCustomOrgs);
    }

    public void clearSelection() {
        selection().clear();
    }

    /**
     * Forgets the whole receiver selection of the screen that is closing.
     */
    public void reset() {
        clearSelection();
    }

    public static boolean hasReceiver() {
        return selection().hasSelection();
    }

    public static boolean hasSelectedReceivers() {
        return selection().hasSelection();
    }

    /**
     * The key of an org in the selection; an org picked through several authorities is one entry.
     */
    public static String getOrgTreePath(OrgInfoBean org, AuthorityBean authority) {
        return org.getSelectKey();
    }

    public static String getOrgKey(OrgInfoBean org) {
        return org.getSelectKey();
    }

    /**
     * The picked receivers by id: {"org":[],"user":[],"group":[],"adhoc":[],"label":[]}; the
     * members of a custom group are orgs and users only.
     */
    public String getSelectionJson(int type) {
        // Only the org and user keys appear for TYPE_GROUP_MEMBERS; any other type, not just
        // TYPE_NOTICE, gives all five keys. An empty selection gives empty arrays, not missing
        // keys.
        SelectionManager selection = selection();
        JsonObject json = new JsonObject();
        json.add("org", idArray(selection.selectedOrgs));
        json.add("user", idArray(selection.selectedUsers));
        if (type != TYPE_GROUP_MEMBERS) {
            json.add("group", idArray(selection.selectedCustomOrgs));
            json.add("adhoc", idArray(selection.selectedAdhocs));
            json.add("label", idArray(selection.selectedLabels));
        }
        return json.toString();
    }

    public String getReceiverIds(int type) {
        return getSelectionJson(type);
    }

    private static com.google.gson.JsonArray idArray(Map<String, ? extends BaseBean> map) {
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        // Ids come out in the map's iteration order; the map keys are not used.
        for (BaseBean bean : map.values()) {
            array.add(bean.getId());
        }
        return array;
    }

    public ReceiverBean getReceiverBean() {
        // Goes through json: SelectionManager's receiver json is parsed into a new ReceiverBean on
        // each call.
        return WhistleUtils.gson.fromJson(selection().getReceiverJson(), ReceiverBean.class);
    }

    /**
     * A fresh id for a publish request, so that the server can tell a resent request from a new
     * one.
     */
    public String getTaskId() {
        // The aid prefix keeps the ids of different accounts apart, and the millisecond time keeps
        // one account's requests apart.
        return WhistleApplication.getInstance().getAid() + "_" + System.currentTimeMillis();
    }

    /**
     * Keeps the school's app list for local search.
     */
    public void updateApps(List<AppBean> apps) {
        // commit() writes synchronously, so the list is stored by the time this returns; each call
        // overwrites the previous list.
        WhistleApplication.getInstance().getSharedPreferences("app_data", Context.MODE_PRIVATE).edit()
                .putString("school_apps", WhistleUtils.gson.toJson(apps)).commit();
    }

    public List<AppBean> getApps() {
        String json = WhistleApplication.getInstance().getSharedPreferences("app_data", Context.MODE_PRIVATE)
                .getString("school_apps", null);
        // With nothing stored, or an empty string, the result is a new empty list rather than
        // null.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<AppBean>();
        }
        // The anonymous TypeToken subclass keeps the generic element type, so gson builds AppBean
        // objects and not maps.
        return WhistleUtils.gson.fromJson(json, new TypeToken<List<AppBean>>() {
        }.getType());
    }
}
