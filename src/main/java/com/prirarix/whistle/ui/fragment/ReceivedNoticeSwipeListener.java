/*
 * Links swipe-menu gestures on the notice list to the enclosing SwipeRefreshLayout, turning
 * refresh off when a swipe starts and on again when it ends, so a sideways swipe is not taken as a
 * pull-down.
 */
package com.prirarix.whistle.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewParent;

import com.prirarix.whistle.widget.swipemenu.SwipeMenuListView;

/**
 * While a row is swiped open, pulling to refresh is off.
 */
final class ReceivedNoticeSwipeListener implements SwipeMenuListView.OnSwipeListener {
    final MyReceivedNoticeFragment fragment;

    ReceivedNoticeSwipeListener(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwipeStart(int position) {
        setRefreshEnabled(false);
    }

    @Override
    public void onSwipeEnd(int position) {
        setRefreshEnabled(true);
    }

    private void setRefreshEnabled(boolean enabled) {
        // Only the direct parent is checked; if the list sits in any other container, these calls
        // change nothing.
        ViewParent parent = fragment.listView.getParent();
        if (parent instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) parent).setEnabled(enabled);
        }
    }
}
