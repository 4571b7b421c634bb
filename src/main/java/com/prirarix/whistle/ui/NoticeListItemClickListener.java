/*
 * Sends a tapped row through NoticePanelClickListener, so tapping the row and tapping its panel
 * open the notice the same way.
 */
package com.prirarix.whistle.ui;

import android.view.View;
import android.widget.AdapterView;

import com.prirarix.whistle.common.entity.NoticeBean;

import java.util.Map;

/**
 * A tapped row opens its notice.
 */
final class NoticeListItemClickListener implements AdapterView.OnItemClickListener {
    final CollectedNoticesActivity activity;

    NoticeListItemClickListener(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows are maps, with the notice under the "delayNotice" key. Items that are not maps,
        // such as a null at a header position, are ignored.
        if (item instanceof Map) {
            new NoticePanelClickListener(activity, (NoticeBean) ((Map) item).get("delayNotice")).onClick(view);
        }
    }
}
