/*
 * Rebuilds the subscription row of the received-notice list from the first loaded entry, then
 * sorts the rows, rebuilds the time bars and redraws.
 */
package com.prirarix.whistle.ui.fragment;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;

import java.util.List;

/**
 * The subscription entry: the old row is replaced by the current one, or dropped when there are
 * no app messages left.
 */
final class ReceivedExtraDataCallback implements DataManager.NoticeListCallback {
    final MyReceivedNoticeFragment fragment;

    ReceivedExtraDataCallback(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoticesLoaded(List<NoticeBean> entries) {
        // The old entry goes first, so the list holds at most one. Only the first entry's extra is
        // checked, and an empty result just drops the entry.
        fragment.removeAppEntry();
        if (!entries.isEmpty() && entries.get(0).getExtraForEntry() != null
                && entries.get(0).getExtraForEntry().relatedAppMessage != null) {
            fragment.dataList.add(fragment.toAppEntryItem(entries.get(0).getExtraForEntry()));
        }
        ReceivedSingleNoticeLoadCallback.sortRows(fragment.dataList);
        fragment.rebuildTimeBars();
        fragment.adapter.notifyDataSetChanged();
    }
}
