/*
 * Pull-to-refresh listener. loadApps(false) requests offset 0, so appList is rebuilt when the
 * response arrives.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pulling the list down loads the first page again.
 */
final class SubscriptionRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MyAppListActivity activity;

    SubscriptionRefreshListener(MyAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadApps(false);
    }
}
