/*
 * Polls the list's first visible row and reposts itself on listView.handler until two readings
 * match. It then sends SCROLL_STATE_IDLE through the list's own onScrollStateChanged.
 */
package com.prirarix.whistle.widget;

import android.widget.AbsListView;

/**
 * Old platforms may not report the end of a fling. Checked every 100 ms: once the first visible
 * row stays the same, the list is told that scrolling has stopped.
 */
final class DelayedScrollTask implements Runnable {
    final AnanListView listView;
    private int firstVisible;

    DelayedScrollTask(AnanListView listView) {
        this.listView = listView;
        // The first reading is taken when the task is made, so the first run compares against the
        // row that was visible at posting.
        this.firstVisible = listView.getFirstVisiblePosition();
    }

    @Override
    public void run() {
        int current = listView.getFirstVisiblePosition();
        // For example, made at row 5 and seeing row 9 on the first run, it stores 9 and reposts;
        // row 9 again 100 ms later ends the loop.
        if (current == firstVisible) {
            listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } else {
            firstVisible = current;
            listView.handler.postDelayed(this, 100);
        }
    }
}
