/*
 * Merges NoticeBean lists into fragment.dataList, both for the paging callback and for the
 * single-notice top-up after a delete. addNotices skips notices already present, sortRows strips
 * the time bars and orders the rest newest first, and rebuildTimeBars puts bars back before the
 * adapter is notified.
 */
package com.prirarix.whistle.ui.fragment;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The notice that moves up into the page after one was deleted.
 */
final class ReceivedSingleNoticeLoadCallback implements DataManager.NoticeListCallback {
    final MyReceivedNoticeFragment fragment;

    ReceivedSingleNoticeLoadCallback(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoticesLoaded(List<NoticeBean> notices) {
        addNotices(fragment, notices);
    }

    /**
     * Adds notice rows and puts all rows back in order, newest first, under fresh time bars.
     */
    static void addNotices(MyReceivedNoticeFragment fragment, List<NoticeBean> notices) {
        for (NoticeBean notice : notices) {
            // A msg_id already in the list is skipped, so overlapping pages or a top-up never add
            // a second row for the same notice.
            if (fragment.findItemByMsgId(notice.getMsg_id()) == null) {
                fragment.dataList.add(fragment.toNoticeItem(notice));
            }
        }
        sortRows(fragment.dataList);
        fragment.rebuildTimeBars();
        fragment.adapter.notifyDataSetChanged();
    }

    /** Time bars are dropped (rebuildTimeBars makes them again) and the rest sorted by time. */
    static void sortRows(List<Map<String, Object>> rows) {
        // Walks backwards so that removals do not skip rows.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if ((Integer) rows.get(i).get("itemType") == 1) {
                rows.remove(i);
            }
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                // Every remaining row, the subscription entry included, must carry a Long
                // create_time or the cast throws. Times 200 and 100 compare to -1, so 200 comes
                // first; the explicit comparisons avoid the overflow that subtracting longs into
                // an int could cause, and the stable sort keeps equal times in their current
                // order.
                long timeA = (Long) a.get("create_time");
                long timeB = (Long) b.get("create_time");
                return timeA == timeB ? 0 : (timeA > timeB ? -1 : 1);
            }
        });
    }
}
