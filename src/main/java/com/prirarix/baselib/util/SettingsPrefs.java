package com.prirarix.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirarix.baselib.BaseApplication;

/**
 * App-wide settings in their own preferences file, reachable without a context. An unset int
 * reads as -1.
 */
public final class SettingsPrefs {
    private static final String FILE_NAME = "settings_prefs";

    private SettingsPrefs() {
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 1);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
