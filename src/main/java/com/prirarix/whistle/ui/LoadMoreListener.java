/*
 * Raises the page index and asks the message manager for the next page. Once hasMore is false, it
 * shows the end footer instead.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

/**
 * The end of the list reads the next page of messages, while there are more.
 */
final class LoadMoreListener extends FanrRefreshListView.OnLoadMoreListener {
    final AppMessageListActivity activity;

    LoadMoreListener(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (!activity.hasMore) {
            activity.listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
            return;
        }
        // The index is raised before the call so MessageLoadCallback sees a non-zero page and
        // appends. With pageSize 20, page 1 starts at offset 20 and page 2 at offset 40.
        activity.pageIndex++;
        activity.application.appMessageManager.loadMessages(activity.appId, activity.pageIndex * activity.pageSize,
                activity.pageSize, new MessageLoadCallback(activity));
    }
}
