/*
 * Base for drag touch callbacks; both methods have defaults, so subclasses override only what they
 * need.
 */
package com.prirarix.whistle.module.appcenter.drag;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public abstract class RecyclerTouchListener {
    public void onViewTouch(View view, MotionEvent event) {
    }

    /**
     * Makes the item at the given adapter position visible again if its view holder is currently
     * bound; the event is not used.
     */
    public void restoreItemVisibility(RecyclerView recyclerView, int oldDragStartPosition,MotionEvent event) {
        if (recyclerView != null && recyclerView.findViewHolderForAdapterPosition(oldDragStartPosition) != null && recyclerView.findViewHolderForAdapterPosition(oldDragStartPosition).itemView != null) {
            recyclerView.findViewHolderForAdapterPosition(oldDragStartPosition).itemView.setVisibility(View.VISIBLE);
        }
    }
}
