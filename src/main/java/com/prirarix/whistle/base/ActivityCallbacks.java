/*
 * Lets a caller start a screen for a result and pass, with the request code, the listener that
 * should get that result.
 */
package com.prirarix.whistle.base;

import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * A screen that starts another for a result and hands the result to a listener.
 */
public interface ActivityCallbacks {
    void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener listener);
}
