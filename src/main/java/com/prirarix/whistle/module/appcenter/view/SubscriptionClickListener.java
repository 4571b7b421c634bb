/*
 * Click listener that starts SubscriptionManageActivity from MyAppListActivity, the same screen
 * the manage button opens.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.view.View;

/**
 * Opens the subscription manager to follow more apps.
 */
final class SubscriptionClickListener implements View.OnClickListener {
    final MyAppListActivity activity;

    SubscriptionClickListener(MyAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SubscriptionManageActivity.class));
    }
}
