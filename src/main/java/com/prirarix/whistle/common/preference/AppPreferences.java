/*
 * Thin static wrapper over one SharedPreferences file. Every call looks the file up again through
 * WhistleApplication, so none can run before the application instance exists. Writes use apply, so
 * they return at once and are saved to disk in the background. Later reads in the process already
 * see the new value.
 */
package com.prirarix.whistle.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * The app's settings and small caches, kept in the shared preferences "app_preferences". Objects
 * are stored as their JSON.
 */
public final class AppPreferences {

    private AppPreferences() {
    }

    private static SharedPreferences prefs() {
        return WhistleApplication.getInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * Stores the object as JSON; read it back with getString and Gson.
     */
    public static void put(String key, Object value) {
        // Uses the app-wide WhistleUtils.gson, so a reader should parse with the same Gson
        // settings.
        putString(key, WhistleUtils.gson.toJson(value));
    }

    public static void save(String key, Object value) {
        // Alias of put; both store the JSON string under key.
        put(key, value);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
