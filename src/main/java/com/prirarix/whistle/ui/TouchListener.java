/*
 * Hides the soft keyboard at the start of each touch gesture on the message list.
 */
package com.prirarix.whistle.ui;

import android.view.MotionEvent;
import android.view.View;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * A touch on the list puts the keyboard away; the touch itself goes on to the list.
 */
final class TouchListener implements View.OnTouchListener {
    final AppMessageListActivity activity;

    TouchListener(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            WhistleUtils.hideSoftInput(activity);
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and takes clicks.
        return false;
    }
}
