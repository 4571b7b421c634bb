/*
 * A SocialStreamListView that swallows move touches so it cannot be dragged, while down, up and
 * other touches go through normal dispatch.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableScrollingListview extends SocialStreamListView {

    public DisableScrollingListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true marks the move as handled without passing it on, so neither the list
            // nor its children see it.
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
