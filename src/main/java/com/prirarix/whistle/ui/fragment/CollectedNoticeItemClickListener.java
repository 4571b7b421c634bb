/*
 * A tap on a collected-notice row does the same thing as the row's open action: the row's
 * "delayNotice" entry is handed to a new OpenCollectedNoticeListener.
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.prirarix.whistle.common.entity.NoticeBean;

import java.util.Map;

/**
 * A tapped row opens its notice.
 */
final class CollectedNoticeItemClickListener implements AdapterView.OnItemClickListener {
    final MyCollectedNoticeFragment fragment;

    CollectedNoticeItemClickListener(MyCollectedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Anything at the position that isn't a row map, such as a footer's null, is ignored.
        if (item instanceof Map) {
            new OpenCollectedNoticeListener(fragment, (NoticeBean) ((Map) item).get("delayNotice")).onClick(view);
        }
    }
}
