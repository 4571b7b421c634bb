/*
 * Merges a loaded page into the shared message list. It then updates the paging flag and the list
 * widget's refresh and load-more states.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.List;

/**
 * A page of app messages: the first page replaces the list, later pages add to it. A short page
 * means there are no more.
 */
final class MessageLoadCallback implements DataManager.NoticeListCallback {
    final AppMessageListActivity activity;

    MessageLoadCallback(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoticesLoaded(List<NoticeBean> messages) {
        // pageIndex is 0 only after a pull-down, a broadcast reset or the first load, so only then
        // are the old rows dropped.
        if (activity.pageIndex == 0) {
            activity.messages.clear();
        }
        activity.messages.addAll(messages);
        // A full page implies more may follow. With pageSize 20, 20 results keep hasMore true and
        // 7 results turn it false. A last page of exactly 20 costs one more load that returns
        // nothing.
        activity.hasMore = messages.size() >= activity.pageSize;
        activity.adapter.notifyDataSetChanged();
        activity.listView.refreshComplete();
        if (activity.hasMore) {
            activity.listView.finishLoadMore();
        } else {
            activity.listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        }
    }
}
