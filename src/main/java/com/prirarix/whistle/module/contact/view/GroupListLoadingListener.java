/*
 * Loading view buttons for CustomOrgListActivity.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.widget.AnanLoadingView;

/**
 * 加载失败时重新加载组列表；没有组时的“立即添加”新建一个组
 */
final class GroupListLoadingListener implements AnanLoadingView.LoadingViewListener {
    final CustomOrgListActivity activity;

    GroupListLoadingListener(CustomOrgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void normalBtnOnClick() {
        activity.loadGroups();
    }

    @Override
    public void normalBtnLeftOnClick() {
        // Passes a null view, so the clickListener it calls must not use its argument.
        activity.clickListener.onClick(null);
    }
}
