/*
 * Click handler that calls the list's loader directly, without the loadingState check or the
 * footer updates done in onScrollStateChanged; it does nothing when loader is null.
 */
package com.prirarix.calendar.widget;

import android.view.View;

public final class LoadMoreClickListener implements View.OnClickListener {

    final CalendarPinnedListView listView;

    public LoadMoreClickListener(CalendarPinnedListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onClick(View v) {
        if (listView.loader != null) {
            listView.loader.execute();
        }
    }
}
