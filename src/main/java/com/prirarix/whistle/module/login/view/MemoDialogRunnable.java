/*
 * Posted task that shows the school memo dialog, skipped when the login activity is already
 * finishing by the time it runs.
 */
package com.prirarix.whistle.module.login.view;

/**
 * Shows the school memo shortly after the login screen opens.
 */
final class MemoDialogRunnable implements Runnable {
    final LoginActivity activity;

    MemoDialogRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.showMemoDialog();
        }
    }
}
