/*
 * Static key-value access to one private SharedPreferences file, read and written by key, with a
 * default for missing keys.
 */
package com.prirarix.whistle.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Small settings of the older screens (chat drafts, flags, theme), kept in the shared
 * preferences "config_store".
 */
public final class ConfigStore {

    private ConfigStore() {
    }

    private static SharedPreferences prefs() {
        // Looked up through the application instance on every call; the system returns the same
        // preferences object for the same name.
        return WhistleApplication.getInstance().getSharedPreferences("config_store", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes the file in the background, so a read right
        // after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
