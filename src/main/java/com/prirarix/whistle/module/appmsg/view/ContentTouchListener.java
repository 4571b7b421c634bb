/*
 * Touch listener on the message's TextView in AppMessageDetailActivity. It changes only whether
 * the parent may intercept the touch and never consumes the event.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * While text of the content is selected, keeps the parent scroll view from taking the touch, so
 * dragging the selection handles does not scroll the page.
 */
final class ContentTouchListener implements View.OnTouchListener {
    final AppMessageDetailActivity activity;

    ContentTouchListener(AppMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        TextView textView = (TextView) v;
        // Without a selection the parent remains free to intercept, so ordinary drags still
        // scroll.
        if (textView.hasSelection()) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning false lets the TextView itself handle the touch, including the selection.
        return false;
    }
}
