/*
 * Routes a tap to the listener stored in the row map at the tapped view's Integer tag, passing the
 * same view on.
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;

import java.util.Map;

/**
 * A tap anywhere on a notice or subscription row (its position is the view's tag) acts like a tap
 * on the row's content: the row opens.
 */
final class ReceivedNoticeClickListener implements View.OnClickListener {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeClickListener(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Views with no tag, or a tag that is not an Integer, are ignored.
        if (!(v.getTag() instanceof Integer)) {
            return;
        }
        int position = (Integer) v.getTag();
        // Checked against the current list, since a tag can still point past rows that a reload
        // has removed.
        if (position < fragment.dataList.size()) {
            Object click = rowClick(fragment, fragment.dataList.get(position));
            if (click instanceof View.OnClickListener) {
                ((View.OnClickListener) click).onClick(v);
            }
        }
    }

    /** The click a row carries: a notice's or the subscription entry's; time bars have none. */
    static Object rowClick(MyReceivedNoticeFragment fragment, Map<String, Object> item) {
        // Every row map must hold an Integer itemType, as it is unboxed here. Type 0 uses
        // noticeKeys[4] and type 2 uses appKeys[4]; any other type, such as 1, gives null and the
        // tap does nothing.
        int itemType = (Integer) item.get("itemType");
        if (itemType == 0) {
            return item.get(fragment.noticeKeys[4]);
        }
        return itemType == 2 ? item.get(fragment.appKeys[4]) : null;
    }
}
