/*
 * openApp picks the launch path from the app's custom info and reports each opening.
 * recordRecentApp and getRecentApps keep a most-recent-first list of at most ten apps as JSON in
 * AppPreferences. That list is read fresh from storage on each call and is not cached in memory.
 */
package com.prirarix.whistle.common.listener;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Opens an app: a native app that is installed starts, any other native app shows its detail
 * page, and a web app opens in the inner browser. Each opening is counted on the server, which
 * also tells when the app is no longer available.
 */
public final class AppOpenHelper {
    static final String KEY_RECENT_APPS = "key_recent_apps";
    static final int MAX_RECENT_APPS = 10;

    private AppOpenHelper() {
    }

    public static void openApp(Context context, AppBean app) {
        WhistleApplication application = WhistleApplication.getInstance();
        AppBean.CustomInfo custom = app.getCustom_info();
        // A non-empty package name marks a native app. Missing custom info or an empty package
        // name sends the app to the browser with its url.
        if (custom != null && !TextUtils.isEmpty(custom.getPackage_name())) {
            if (application.nativeAppManager.isInstalled(app)) {
                WhistleUtils.openApp(context, custom.getPackage_name(), null);
            } else {
                WhistleUtils.openAppDetail(context, app);
            }
        } else {
            WhistleUtils.openInnerBrowser(context, app.getUrl(), app.getApp_id(), app.getApp_name());
        }
        // Sent on every path with a null callback, so the reply is not waited for.
        WhistleHttpApi.getInstance().setAppPV(application.getAid(), 1, app.getApp_id(), null);
    }

    /**
     * Puts the app first in the list of recently opened apps.
     */
    public static void recordRecentApp(AppBean app) {
        List<AppBean> recent = getRecentApps();
        Iterator<AppBean> iterator = recent.iterator();
        while (iterator.hasNext()) {
            AppBean item = iterator.next();
            // Example: stored [A, B, C] and app B give [B, A, C]. An app with a null id matches
            // nothing, so it is added without removing any entry.
            if (app.getApp_id() != null && app.getApp_id().equals(item.getApp_id())) {
                iterator.remove();
            }
        }
        recent.add(0, app);
        // An eleventh entry is dropped from the end, so the oldest app goes first.
        while (recent.size() > MAX_RECENT_APPS) {
            recent.remove(recent.size() - 1);
        }
        AppPreferences.putString(KEY_RECENT_APPS, WhistleUtils.gson.toJson(recent));
    }

    public static List<AppBean> getRecentApps() {
        String json = AppPreferences.getString(KEY_RECENT_APPS, null);
        List<AppBean> recent = TextUtils.isEmpty(json) ? null
                : WhistleUtils.gson.<List<AppBean>>fromJson(json, new TypeToken<List<AppBean>>() {
        }.getType());
        // A missing key, an empty string or a stored "null" all give a new empty list, never null.
        return recent == null ? new ArrayList<AppBean>() : recent;
    }
}
