/*
 * Turns a row tap on the received list into the action for that row: the row's map goes to
 * ReceivedNoticeClickListener.rowClick, and the result is run with the tapped view only when it is
 * a View.OnClickListener.
 */
package com.prirarix.whistle.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A tapped notice or subscription row opens; time bars do nothing.
 */
final class ReceivedNoticeItemClickListener implements AdapterView.OnItemClickListener {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeItemClickListener(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Positions whose item is not a map are skipped before the unchecked cast, and so are rows
        // for which rowClick returns no listener.
        if (item instanceof Map) {
            Object click = ReceivedNoticeClickListener.rowClick(fragment, (Map<String, Object>) item);
            if (click instanceof View.OnClickListener) {
                ((View.OnClickListener) click).onClick(view);
            }
        }
    }
}
