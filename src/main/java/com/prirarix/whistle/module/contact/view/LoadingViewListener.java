/*
 * Retry handler for the member loading view on CustomOrgDetailActivity.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.widget.AnanLoadingView;

/**
 * 成员加载失败后点击重试，重新加载成员
 */
final class LoadingViewListener extends AnanLoadingView.AbstractRefreshListener {
    final CustomOrgDetailActivity activity;

    LoadingViewListener(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPerformRefresh() {
        // Runs loadMembers again on each retry tap.
        activity.loadMembers();
    }
}
