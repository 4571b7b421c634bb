/*
 * Receiver held by the login activity. Any broadcast it receives closes that activity, since
 * onReceive does not check the action. LoginClickListener sends action_activity_login_finish after
 * a successful login.
 */
package com.prirarix.whistle.module.login.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the login screen once a login has gone through (action_activity_login_finish).
 */
final class LoginFinishReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    LoginFinishReceiver(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
