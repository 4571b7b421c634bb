/*
 * Stores one boolean per guide name in its own private preferences file.
 */
package com.prirarix.whistle.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Whether a one-time guide is still to be shown; a guide is on until it is turned off.
 */
public final class GuideFlags {

    private GuideFlags() {
    }

    private static SharedPreferences prefs() {
        return WhistleApplication.getInstance().getSharedPreferences("guide_flags", Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(String guide) {
        // A name never written reads as true, so every new guide starts shown until
        // setEnabled(false) is called.
        return prefs().getBoolean(guide, true);
    }

    public static void setEnabled(String guide, boolean enabled) {
        prefs().edit().putBoolean(guide, enabled).apply();
    }
}
