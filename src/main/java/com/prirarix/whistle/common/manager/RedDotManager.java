/*
 * Compares appCount, which is set from outside, with a baseline saved for each user in the red_dot
 * preferences.
 */
package com.prirarix.whistle.common.manager;

import android.content.Context;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * The red dot of the app center: shown while the school has more apps than when the user first
 * saw its list.
 */
public final class RedDotManager {
    private final WhistleApplication application;
    /** The number of the school's apps in the last list loaded. */
    public int appCount;

    public RedDotManager(WhistleApplication application) {
        this.application = application;
    }

    public boolean hasNewApp() {
        String key = "seen_app_count_" + application.getAid();
        android.content.SharedPreferences prefs = application.getSharedPreferences("red_dot", Context.MODE_PRIVATE);
        // On a user's first check, the current count becomes the baseline and no dot is shown.
        // With a baseline of 8, a later appCount of 10 gives true, and 8 or fewer gives false.
        if (!prefs.contains(key)) {
            prefs.edit().putInt(key, appCount).apply();
            return false;
        }
        // The baseline is not updated here, so the result stays true for as long as appCount
        // exceeds it.
        return appCount > prefs.getInt(key, appCount);
    }
}
