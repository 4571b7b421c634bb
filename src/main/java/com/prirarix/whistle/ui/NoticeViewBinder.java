/*
 * Runs for each row, reading the row's map from noticeList by position and the value keys from the
 * activity's keys array. Visibility follows only whether each value is null.
 */
package com.prirarix.whistle.ui;

import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.Map;

/**
 * Finishes a collected-notice row. A notice with pictures shows its first picture and its title
 * (the row holds the notice itself then) instead of the text; counts and the read number show only
 * when there are some.
 */
final class NoticeViewBinder implements MapListAdapter.ViewBinder {
    final CollectedNoticesActivity activity;

    NoticeViewBinder(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bindView(int position, View view) {
        Map<String, Object> item = activity.noticeList.get(position);
        // Key index meanings: 0 is the title or the notice, 1 the content, 3 the read count, 4 the
        // picture count, 5 the file count and 6 the first picture. Index 2 is not used here.
        String[] keys = activity.keys;
        Object title = item.get(keys[0]);
        TextView titleView = (TextView) view.findViewById(R.id.notice_title);
        // A plain title is left as the adapter set it; only a NoticeBean value needs its title
        // pulled out.
        if (titleView != null && title instanceof NoticeBean) {
            titleView.setText(((NoticeBean) title).getTitle());
        }
        show(view, R.id.notice_content, item.get(keys[1]) != null);
        // ReadCountListener stores null for zero readers, so a count of 0 hides this view.
        show(view, R.id.notice_read_count, item.get(keys[3]) != null);
        show(view, R.id.notice_img_count, item.get(keys[4]) != null);
        show(view, R.id.notice_file_count, item.get(keys[5]) != null);
        show(view, R.id.notice_show_img, item.get(keys[6]) != null);
    }

    /**
     * Missing views are skipped, so one binder can serve row layouts that lack some of these
     * views.
     */
    static void show(View row, int id, boolean visible) {
        View view = row.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
