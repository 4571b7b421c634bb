/*
 * Retry hook for MyAppListActivity's loading view. Like pull-to-refresh it calls loadApps(false),
 * which checks the network first.
 */
package com.prirarix.whistle.module.appcenter.view;

import com.prirarix.whistle.widget.AnanLoadingView;

/**
 * The loading view's retry loads the first page again.
 */
final class SubscriptionReloadListener extends AnanLoadingView.AbstractRefreshListener {
    final MyAppListActivity activity;

    SubscriptionReloadListener(MyAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPerformRefresh() {
        activity.loadApps(false);
    }
}
