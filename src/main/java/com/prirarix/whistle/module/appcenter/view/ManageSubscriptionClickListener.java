/*
 * Click listener for the right-hand title button that MyAppListActivity creates. It starts
 * SubscriptionManageActivity from that activity.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.view.View;

/**
 * "Manage" opens the subscription manager, where apps are followed and unfollowed.
 */
final class ManageSubscriptionClickListener implements View.OnClickListener {
    final MyAppListActivity activity;

    ManageSubscriptionClickListener(MyAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SubscriptionManageActivity.class));
    }
}
