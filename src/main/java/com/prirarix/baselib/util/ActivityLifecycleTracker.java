/*
 * Tracks whether the app has a started activity by counting start and stop callbacks; all other
 * callbacks do nothing. It only works once registered on the Application.
 */
package com.prirarix.baselib.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities; foreground is true while at least one activity of the app is
 * started.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Set on every start and stop.
     */
    public boolean foreground;
    private int startedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        foreground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count at zero or above, so a stop without a matching start, as when tracking
        // began after an activity started, does not skew later counts.
        if (startedCount > 0) {
            startedCount--;
        }
        foreground = startedCount > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
