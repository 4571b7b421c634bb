/*
 * Merges a loaded page into the activity's noticeList and updates the pull-to-refresh list. The
 * refreshing flag set by the activity decides between replacing and appending. The flag is reset
 * here, so the next page appends.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.List;

/**
 * A page of collected notices: a refresh replaces the rows, a later page adds to them. A page
 * shorter than 45 is the last.
 */
final class CollectedNoticesCallback implements DataManager.NoticeListCallback {
    private static final int PAGE_SIZE = 45;

    final CollectedNoticesActivity activity;

    CollectedNoticesCallback(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoticesLoaded(List<NoticeBean> notices) {
        if (activity.refreshing) {
            activity.noticeList.clear();
            activity.refreshing = false;
        }
        for (NoticeBean notice : notices) {
            activity.noticeList.add(CollectedNoticesActivity.buildNoticeItem(activity, notice));
        }
        // Without an adapter the rows are still stored, but the list view is left as it is,
        // including its refresh and load-more state.
        if (activity.adapter == null) {
            return;
        }
        activity.adapter.notifyDataSetChanged();
        activity.listView.refreshComplete();
        // A full page of 45 means more may exist. For example, 45 notices call finishLoadMore,
        // while 44 or 0 switch the list to the no-more footer.
        if (notices.size() < PAGE_SIZE) {
            activity.listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        } else {
            activity.listView.finishLoadMore();
        }
    }
}
