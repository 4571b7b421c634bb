/*
 * NativeAppManager listener that MyAppListActivity registers. It edits the activity's appList
 * directly, then refreshes the adapter and the loading view.
 */
package com.prirarix.whistle.module.appcenter.view;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.manager.NativeAppManager;

import java.util.Map;

/**
 * Keeps the list in step with follows made elsewhere: a followed app is added at the top, an
 * unfollowed one is taken out.
 */
final class SubscriptionAppStatusListener implements NativeAppManager.AppStatusListener {
    final MyAppListActivity activity;

    SubscriptionAppStatusListener(MyAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscriptionChanged(AppBean app, boolean subscribed) {
        Map<String, Object> item = MyAppListActivity.findAppItem(activity, app.getApp_id());
        // Only real changes act. A follow for an app already listed, or an unfollow for one not
        // listed, returns before anything is redrawn.
        if (subscribed && item == null) {
            activity.appList.add(0, MyAppListActivity.createAppItem(activity, app));
        } else if (!subscribed && item != null) {
            activity.appList.remove(item);
        } else {
            return;
        }
        activity.appAdapter.notifyDataSetChanged();
        // Removing the last row sets loading state 0; otherwise the loading view is dismissed.
        if (activity.appList.isEmpty()) {
            activity.setLoadingViewState(0);
        } else {
            activity.dismissLoadingView();
        }
    }
}
