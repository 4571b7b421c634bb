/*
 * Builds a new app click listener for activity.appBean on every tap and passes the tapped view to
 * it, so the current appBean is always used.
 */
package com.prirarix.whistle.ui;

import android.view.View;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * "Enter app" opens the app whose messages are listed.
 */
final class EnterAppClickListener implements View.OnClickListener {
    final AppMessageListActivity activity;

    EnterAppClickListener(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WhistleUtils.createAppClickListener(activity, activity.appBean).onClick(v);
    }
}
