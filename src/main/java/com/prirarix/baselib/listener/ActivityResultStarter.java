/*
 * Lets a caller start an activity for a result and get it back through a supplied listener.
 */
package com.prirarix.baselib.listener;

import android.content.Intent;
import android.preference.PreferenceManager;

public interface ActivityResultStarter {

    void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener listener);
}
