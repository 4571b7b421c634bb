/*
 * Called by MapListAdapter for each row, after the row's fields are filled, to set the visibility
 * of marks from boolean flags in the row map and to attach the fragment's shared click listener.
 * Rows are told apart by itemType: 0 is a notice, 1 a time bar and 2 the subscription entry.
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.Map;

/**
 * Finishes a received row. The notice flags say what is missing (read, no pictures, no files, no
 * place and time), so the marks show for the opposite; the subscription entry shows its badge
 * while it has unread messages. A tap anywhere on a row opens it.
 */
final class ReceivedNoticeViewBinder implements MapListAdapter.ViewBinder {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeViewBinder(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bindView(int position, View view) {
        Map<String, Object> item = fragment.dataList.get(position);
        int itemType = (Integer) item.get("itemType");
        if (itemType == 0) {
            // The noticeKeys entries at 3, 5, 6, 9 and 10 name the flag keys; each value must be a
            // non-null Boolean, or unboxing throws.
            String[] keys = fragment.noticeKeys;
            show(view, R.id.unread_no, !(Boolean) item.get(keys[3]));
            show(view, R.id.img_sign, !(Boolean) item.get(keys[5]));
            show(view, R.id.file_sign, !(Boolean) item.get(keys[6]));
            show(view, R.id.activity_location_time_panel, !(Boolean) item.get(keys[9]));
            show(view, R.id.activity_location_plus, !(Boolean) item.get(keys[10]));
        } else if (itemType == 2) {
            show(view, R.id.unread_no, !(Boolean) item.get(fragment.appKeys[3]));
        }
        // Time bars get no tag or listener; the other rows store their position as the view tag
        // for the shared fragment.clickListener.
        if (itemType != 1) {
            view.setTag(position);
            view.setOnClickListener(fragment.clickListener);
        }
    }

    /**
     * Views missing from a row's layout are skipped, so one helper serves both notice and
     * subscription layouts.
     */
    static void show(View row, int id, boolean visible) {
        View view = row.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
