/*
 * Rebuilds a saved draft's receiver selection. doInBackground parses six JSON strings kept on
 * NoticePublishActivity and merges each into the matching map of appDataManager. onPostExecute,
 * back on the main thread, refreshes the receiver views and recent contacts before restoring the
 * rest of the draft, and does nothing if the editor is closing.
 */
package com.prirarix.whistle.module.notice.view;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Puts the org tree and receivers of a saved draft back into the session's selection off the main
 * thread, then shows the draft.
 */
final class LoadReceiversTask extends AsyncTask<Void, Void, Void> {
    final NoticePublishActivity activity;

    LoadReceiversTask(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        // Each anonymous TypeToken keeps the generic map type at runtime, so Gson builds values of
        // the right bean class rather than plain maps.
        restore(activity.appDataManager.getOrgTree(), activity.orgTreeJson,
                new TypeToken<Map<String, OrgTreeBean>>() {
                }.getType());
        restore(activity.appDataManager.getSelectedOrgs(), activity.selectedOrgJson,
                new TypeToken<Map<String, OrgInfoBean>>() {
                }.getType());
        restore(activity.appDataManager.getSelectedAdhocs(), activity.selectedAdhocJson,
                new TypeToken<Map<String, AuthAdhocBean>>() {
                }.getType());
        restore(activity.appDataManager.getSelectedLabels(), activity.selectedLabelJson,
                new TypeToken<Map<String, AuthLabelBean>>() {
                }.getType());
        restore(activity.appDataManager.getSelectedCustomOrgs(), activity.selectedCustomOrgJson,
                new TypeToken<Map<String, CustomOrgListBean.GroupInfo>>() {
                }.getType());
        restore(activity.appDataManager.getSelectedUsers(), activity.selectedUserJson,
                new TypeToken<Map<String, OrgUserBean>>() {
                }.getType());
        return null;
    }

    private static <T> void restore(Map<String, T> target, String json, Type type) {
        // A null or empty string means that part was not saved, and the target map stays
        // untouched.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Map<String, T> saved = WhistleUtils.gson.fromJson(json, type);
        if (saved != null) {
            // putAll merges: entries already in the session map stay, and a saved key replaces an
            // existing entry with the same key.
            target.putAll(saved);
        }
    }

    @Override
    protected final void onPostExecute(Void result) {
        // The task may finish after the editor was closed; its views are then left alone.
        if (activity.isFinishing()) {
            return;
        }
        activity.loadSelectedReceivers();
        activity.updateRecentContacts();
        activity.restoreDraft();
    }
}
