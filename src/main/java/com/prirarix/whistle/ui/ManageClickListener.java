/*
 * Launches the subscription manager from the message list with no extras.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.module.appcenter.view.SubscriptionManageActivity;

/**
 * "Manage" on the list of all subscribed messages opens the subscription manager.
 */
final class ManageClickListener implements View.OnClickListener {
    /**
     * Used only as the launch context; nothing is read back from the started screen.
     */
    final AppMessageListActivity activity;

    ManageClickListener(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SubscriptionManageActivity.class));
    }
}
