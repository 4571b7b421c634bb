/*
 * Called by MapListAdapter for each row. It reads the row map by position from the fragment's
 * dataList through mapKeys indexes 3, 4, 7 and 8.
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.Map;

/**
 * Finishes a collected-notice row: the picture and file marks show only with a count above 0, and
 * the place-and-time line only when the notice has one (the row's flags say which are missing).
 */
final class CollectedNoticeViewBinder implements MapListAdapter.ViewBinder {
    final MyCollectedNoticeFragment fragment;

    CollectedNoticeViewBinder(MyCollectedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bindView(int position, View view) {
        Map<String, Object> item = fragment.dataList.get(position);
        // These values are unboxed, so each row map must hold Integers under keys 3 and 4 and
        // Booleans under 7 and 8; a missing value throws.
        show(view, R.id.img_sign, (Integer) item.get(fragment.mapKeys[3]) > 0);
        show(view, R.id.file_sign, (Integer) item.get(fragment.mapKeys[4]) > 0);
        show(view, R.id.activity_location_time_panel, !(Boolean) item.get(fragment.mapKeys[7]));
        show(view, R.id.activity_location_plus, !(Boolean) item.get(fragment.mapKeys[8]));
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden marks take no space. A layout without the id is
     * skipped.
     */
    static void show(View row, int id, boolean visible) {
        View view = row.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
