/*
 * Handles the swipe menu on received rows: it finds the row in fragment.dataList by position and
 * acts on its itemType, updating the notice database, the list, the adapter and the unread count
 * in that order. Time bar rows do nothing.
 */
package com.prirarix.whistle.ui.fragment;

import com.prirarix.whistle.widget.swipemenu.SwipeMenu;
import com.prirarix.whistle.widget.swipemenu.SwipeMenuListView;

import java.util.Map;

/**
 * "Delete" on a notice deletes it here and brings in the next one so the page stays full; on the
 * subscription entry it asks before deleting all app messages.
 */
final class ReceivedNoticeMenuClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeMenuClickListener(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Positions outside dataList are ignored, so the get below never throws.
        if (position < 0 || position >= fragment.dataList.size()) {
            return;
        }
        Map<String, Object> item = fragment.dataList.get(position);
        int itemType = (Integer) item.get("itemType");
        if (itemType == 2) {
            fragment.showDeleteAllAppMsgDialog();
        } else if (itemType == 0) {
            fragment.parent.noticeManager.noticeDb.deleteNotice((String) item.get("msg_id"));
            fragment.dataList.remove(item);
            // The deleted notice may leave a time bar with nothing under it, so the bars are
            // rebuilt before the adapter is notified.
            fragment.rebuildTimeBars();
            fragment.adapter.notifyDataSetChanged();
            fragment.parent.noticeManager.updateUnreadCount();
            fragment.loadNextNotice();
        }
    }
}
