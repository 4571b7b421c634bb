/*
 * Click listener for the crash dialog: it finishes the dialog activity and then ends the process.
 */
package com.prirarix.whistle.base;

import android.view.View;

/**
 * Crash dialog: closes the app.
 */
final class NegativeClickListener implements View.OnClickListener {
    private final CrashDialog activity;

    NegativeClickListener(CrashDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishes the dialog before the process is killed.
        activity.finish();
        CrashDialog.killProcess();
    }
}
