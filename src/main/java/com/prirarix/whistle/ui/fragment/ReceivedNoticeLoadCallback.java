/*
 * Receives each page from DataManager and merges it into fragment.dataList through
 * ReceivedSingleNoticeLoadCallback.addNotices, then tells the list view whether more pages can
 * follow. The fragment's loadFromStart flag, which the refresh listener sets and the load-more
 * listener clears, decides whether the old notice rows are dropped first.
 */
package com.prirarix.whistle.ui.fragment;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.List;

/**
 * A page of received notices: a refresh replaces the notice rows (the subscription entry stays), a
 * later page adds to them; the rows are kept newest first under their time bars. A page shorter
 * than 45 is the last.
 */
final class ReceivedNoticeLoadCallback implements DataManager.NoticeListCallback {
    private static final int PAGE_SIZE = 45;

    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeLoadCallback(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoticesLoaded(List<NoticeBean> notices) {
        if (fragment.loadFromStart) {
            // Walks backwards so that removing index i does not shift rows that are still to be
            // checked; only itemType 0 rows go, and other row types are left for addNotices to
            // handle.
            for (int i = fragment.dataList.size() - 1; i >= 0; i--) {
                if ((Integer) fragment.dataList.get(i).get("itemType") == 0) {
                    fragment.dataList.remove(i);
                }
            }
            // Cleared so that the next page appends to the rows instead of wiping them again.
            fragment.loadFromStart = false;
        }
        ReceivedSingleNoticeLoadCallback.addNotices(fragment, notices);
        fragment.listView.refreshComplete();
        // A page of 30 sets the no-more footer; exactly 45 leaves loading open, so one more page
        // is asked for even if it turns out empty.
        if (notices.size() < PAGE_SIZE) {
            fragment.listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        } else {
            fragment.listView.finishLoadMore();
        }
    }
}
