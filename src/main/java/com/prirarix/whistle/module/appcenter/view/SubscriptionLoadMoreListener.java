/*
 * Load-more listener for MyAppListActivity's list. It decides from the hasMore field whether to
 * request another page.
 */
package com.prirarix.whistle.module.appcenter.view;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

/**
 * Scrolling to the end loads the next page while the server has more.
 */
final class SubscriptionLoadMoreListener extends FanrRefreshListView.OnLoadMoreListener {
    final MyAppListActivity activity;

    SubscriptionLoadMoreListener(MyAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.hasMore) {
            activity.loadApps(true);
        } else {
            // With no more pages, no request is sent and the no-more footer is shown, the same
            // footer FollowAppListCallback shows after the last page.
            activity.subscriptionList.showNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        }
    }
}
