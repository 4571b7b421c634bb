/*
 * Keeps this pager from paging while a DragGridView anywhere inside it is dragging, so horizontal
 * moves reach the grid instead. Each touch hook first asks isGridDragging. That check reuses the
 * cached grid while it is still dragging and otherwise searches the view tree again.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * DragGridView拖动时屏蔽左右滑动的ViewPager.
 */
public class DragViewPager extends ViewPager {
    private DragGridView gridView;

    public DragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isGridDragging() {
        if (gridView == null || !gridView.dragging) {
            gridView = findDraggingGrid(this);
        }
        return gridView != null && gridView.dragging;
    }

    /**
     * A depth-first search that returns the first DragGridView whose dragging flag is set, or null
     * if there is none.
     */
    private DragGridView findDraggingGrid(View v) {
        if (v instanceof DragGridView && ((DragGridView) v).dragging) {
            return (DragGridView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                DragGridView found = findDraggingGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting that the child can scroll keeps the pager from starting a page swipe.
        if (isGridDragging()) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isGridDragging() && isGridDragging()) {
            // Returning false leaves the gesture with the child grid rather than the pager.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isGridDragging() && isGridDragging()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
