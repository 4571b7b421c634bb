/*
 * Runnable that shows the memo dialog for a newly picked school, unless the login activity is
 * already finishing when it runs.
 */
package com.prirarix.whistle.module.login.view;

/**
 * Shows the memo of a newly picked school.
 */
final class SchoolMemoRunnable implements Runnable {
    final LoginActivity activity;

    SchoolMemoRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.showMemoDialog();
        }
    }
}
