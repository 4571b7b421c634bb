/*
 * Receives each page fetched by the fragment's loadData and merges it into dataList. loadFromStart
 * decides whether the page replaces or extends the rows, and the page length decides whether more
 * can be loaded.
 */
package com.prirarix.whistle.ui.fragment;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.List;

/**
 * A page of collected notices: a refresh replaces the rows, a later page adds to them. A page
 * shorter than 45 is the last.
 */
final class CollectedNoticeLoadCallback implements DataManager.NoticeListCallback {
    private static final int PAGE_SIZE = 45;

    final MyCollectedNoticeFragment fragment;

    CollectedNoticeLoadCallback(MyCollectedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoticesLoaded(List<NoticeBean> notices) {
        // The flag is cleared only when a reply arrives, so one refresh replaces the rows once and
        // later pages append.
        if (fragment.loadFromStart) {
            fragment.dataList.clear();
            fragment.loadFromStart = false;
        }
        for (NoticeBean notice : notices) {
            fragment.dataList.add(fragment.toItemMap(notice));
        }
        // Without an adapter the rows are still stored, but no list is notified.
        if (fragment.adapter == null) {
            return;
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.listView.refreshComplete();
        // For example, 45 notices keeps loading on, while 44 or 0 ends it and shows the no-more
        // footer.
        if (notices.size() < PAGE_SIZE) {
            fragment.listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        } else {
            fragment.listView.finishLoadMore();
        }
    }
}
