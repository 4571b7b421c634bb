/*
 * Stores the receiver as Gson JSON in the recent_receiver preferences, keyed by the current aid.
 * Each user keeps one entry, and every new call overwrites it.
 */
package com.prirarix.whistle.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Keeps, per user, the receivers of the last notice sent, for the recent contacts.
 */
public final class ReceiverManager {
    private final WhistleApplication application;

    public ReceiverManager(WhistleApplication application) {
        this.application = application;
    }

    private SharedPreferences prefs() {
        return application.getSharedPreferences("recent_receiver", Context.MODE_PRIVATE);
    }

    public void setReceiver(ReceiverBean receiver) {
        // commit writes synchronously, so the group manager is reloaded only after the entry has
        // been saved.
        prefs().edit().putString(application.getAid(), WhistleUtils.gson.toJson(receiver)).commit();
        application.groupManager.reload();
    }

    public ReceiverBean getReceiver() {
        String json = prefs().getString(application.getAid(), null);
        // Gives null when this user has no entry or an empty string is stored.
        return TextUtils.isEmpty(json) ? null : WhistleUtils.gson.fromJson(json, ReceiverBean.class);
    }
}
