/*
 * Tells the row's swipe actions apart by item title. Relay keeps the notice on the fragment and
 * starts the user picker from the fragment under request 12. Uncollect tells the parent's notice
 * manager, removes the row at once and broadcasts the message id.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.Intent;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;
import com.prirarix.whistle.widget.swipemenu.SwipeMenu;
import com.prirarix.whistle.widget.swipemenu.SwipeMenuListView;

import java.util.Map;

/**
 * The row's swipe menu: relay opens the receiver picker (its answer comes back as request 12);
 * uncollect drops the notice from the collection.
 */
final class CollectedNoticeMenuClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    final MyCollectedNoticeFragment fragment;

    CollectedNoticeMenuClickListener(MyCollectedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // A stale position, for example after the list shrank, does nothing instead of throwing.
        if (position < 0 || position >= fragment.dataList.size()) {
            return;
        }
        Map<String, Object> item = fragment.dataList.get(position);
        NoticeBean notice = (NoticeBean) item.get("delayNotice");
        String title = menu.getMenuItems().get(index).getTitle();
        // Titles are compared as text, so the menu items must be titled exactly MENU_RELAY or the
        // cancel_collect_notice string. Any other title does nothing.
        if (BaseNoticeFragment.MENU_RELAY.equals(title)) {
            // Kept on the fragment because the picker's result arrives later, in the fragment.
            fragment.notice = notice;
            fragment.startActivityForResult(new Intent(fragment.context, SelectUserActivity.class), 12);
        } else if (fragment.context.getString(R.string.cancel_collect_notice).equals(title)) {
            fragment.parent.noticeManager.cancelCollect(notice.getMsg_id());
            // Removed by object rather than index, from the same list the adapter shows.
            fragment.dataList.remove(item);
            fragment.adapter.notifyDataSetChanged();
            // Sent after the local removal and carries the notice's message id.
            BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_cancel_collect", notice.getMsg_id());
        }
    }
}
