/*
 * Handles the followed-apps response for MyAppListActivity and writes directly into the activity's
 * appList, hasMore, adapter, list view and loading view. In every case it first stops the list's
 * pull-to-refresh state. A failed response keeps the rows already loaded. A successful one
 * rebuilds or extends appList, computes hasMore from the server total and sets the list footer.
 */
package com.prirarix.whistle.module.appcenter.view;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.baselib.widget.CustomToast;

import java.util.List;

/**
 * Shows a page of the followed apps: a refresh replaces the rows, a load-more appends to them.
 */
final class FollowAppListCallback extends ResponseCallback {
    final MyAppListActivity activity;
    final boolean isLoadMoreData;

    FollowAppListCallback(MyAppListActivity activity, boolean isLoadMoreData) {
        this.activity = activity;
        this.isLoadMoreData = isLoadMoreData;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        // The list view may not exist yet when this answers the request that onCreate starts
        // before assigning it, so every use of it is guarded.
        FanrRefreshListView listView = activity.subscriptionList;
        if (listView != null) {
            listView.refreshComplete();
        }
        // On failure, an empty list switches to loading state 2, while a non-empty list keeps its
        // rows and only shows the server's message. finishLoading ends a pending load-more in both
        // cases.
        if (dataObject == null || !dataObject.isOk()) {
            if (activity.appList.isEmpty()) {
                activity.setLoadingViewState(2);
            } else {
                activity.dismissLoadingView();
                if (dataObject != null) {
                    CustomToast.showText(dataObject.getMsg());
                }
            }
            if (listView != null) {
                listView.finishLoading();
            }
            return;
        }
        GetAllSchoolAppResultBean result = (GetAllSchoolAppResultBean) dataObject.getData();
        // A null result or a null list adds no rows, but a refresh still clears the old ones.
        List<AppBean> apps = result == null ? null : result.getList_data();
        if (!isLoadMoreData) {
            activity.appList.clear();
        }
        if (apps != null) {
            for (AppBean bean : apps) {
                activity.appList.add(MyAppListActivity.createAppItem(activity, bean));
            }
        }
        // Rows loaded are compared with the server total. 45 rows out of a total of 60 means
        // another page exists; 60 of 60, or a null result, means none.
        activity.hasMore = result != null && activity.appList.size() < result.getTotal();
        if (activity.appAdapter != null) {
            activity.appAdapter.notifyDataSetChanged();
        }
        if (activity.appList.isEmpty()) {
            activity.setLoadingViewState(0);
        } else {
            activity.dismissLoadingView();
        }
        if (listView != null) {
            if (activity.hasMore) {
                listView.finishLoading();
            } else {
                listView.showNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
            }
        }
    }
}
