/*
 * Handles the home page pull-to-refresh by starting five independent loads on MainPageFragment.
 * When online, the spinner is not stopped here; the fragment stops it once the loads report back.
 */
package com.prirarix.whistle.module.mainpage;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.mainpage.view.MainPageFragment;

/**
 * 首页下拉刷新：重新加载轮播图、常用应用、卡片、个人信息和权限
 */
public final class HomePageRefresher implements SwipeRefreshLayout.OnRefreshListener {
    private final Activity activity;
    private final MainPageFragment fragment;
    private final SwipeRefreshLayout refreshLayout;

    public HomePageRefresher(Activity activity, MainPageFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        if (!WhistleUtils.isNetworkConnected(activity)) {
            CustomToast.showNetworkUnavailable(activity);
            // Offline, no request is started, so nothing would ever call back to stop the spinner;
            // it is stopped here instead.
            refreshLayout.setRefreshing(false);
            return;
        }
        // 每个请求结束时调用 onRequestFinished，全部结束后停止刷新动画
        fragment.loadCarouselGallery();
        fragment.loadFavoriteApps(true);
        fragment.loadHomeCards();
        fragment.loadMyInfo();
        fragment.loadAuthority();
    }
}
