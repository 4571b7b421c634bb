/*
 * Click listener for the crash dialog: it starts the welcome screen as the root of a cleared task,
 * finishes the dialog and then kills the current process.
 */
package com.prirarix.whistle.base;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.module.welcome.view.WelcomeActivity;

/**
 * Crash dialog: starts the app again from the welcome screen in a fresh process.
 */
final class PositiveClickListener implements View.OnClickListener {
    private final CrashDialog activity;

    PositiveClickListener(CrashDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; together they clear the old task so the
        // welcome screen becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        // Killed only after startActivity has been called, so the relaunch request has already
        // been sent.
        CrashDialog.killProcess();
    }
}
