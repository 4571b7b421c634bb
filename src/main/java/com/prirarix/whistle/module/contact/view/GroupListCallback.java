/*
 * Fills CustomOrgListActivity from the group list response, updating groupInfos, groupItems and
 * the loading view.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.widget.AnanLoadingView;

/**
 * 自定义组列表的结果：有组时显示列表，没有时显示空面板，失败时显示重新加载
 */
final class GroupListCallback extends ResponseCallback {
    final CustomOrgListActivity activity;
    private final AnanLoadingView loadingView;

    GroupListCallback(CustomOrgListActivity activity, AnanLoadingView loadingView) {
        this.activity = activity;
        this.loadingView = loadingView;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        if (!dataObject.isOk()) {
            // On failure, groupInfos and the rows keep their previous values.
            loadingView.setState(2);
            return;
        }
        CustomOrgListBean bean = (CustomOrgListBean) dataObject.getData();
        // A null data bean is treated the same as an empty group list.
        activity.groupInfos = bean == null ? null : bean.getGroup_info();
        if (activity.groupInfos == null || activity.groupInfos.isEmpty()) {
            // Old rows are cleared and the adapter notified, so no stale groups show behind the
            // empty panel.
            activity.groupItems.clear();
            activity.adapter.notifyDataSetChanged();
            activity.setLoadingViewState(0, false, R.drawable.icon_custom_org_empty,
                    R.string.custom_group_list_empty_hint, R.string.add_now);
        } else {
            // groupInfos is already set above when refreshGroupItems runs.
            activity.refreshGroupItems();
            activity.dismissLoadingView();
        }
    }
}
