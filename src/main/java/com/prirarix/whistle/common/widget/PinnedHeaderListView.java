/*
 * Holds one header view that is never added as a child: it is measured in onMeasure, placed at the
 * top in onLayout, and drawn over the rows after dispatchDraw. Whenever configureHeaderView runs,
 * the section adapter decides, for the first visible row, whether the header is hidden, shown at
 * the top or shifted up, and fills it in for that row.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a header over its top edge naming the section of the first visible row.
 * The header is pushed up by the next section's first row. Works with a SectionListAdapter that
 * is also set as the scroll listener.
 */
public class PinnedHeaderListView extends ListView {
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    private SectionListAdapter sectionAdapter;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Kept only when the adapter passed in is a SectionListAdapter; otherwise
        // configureHeaderView returns at once.
        sectionAdapter = adapter instanceof SectionListAdapter ? (SectionListAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Measured with the list's own specs; the stored size holds until the next measure.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            // Each layout pass rechecks the header against the first row, so changes to data or
            // size show without a scroll.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Shows, hides or moves the header for the row at position, the first one on screen.
     */
    public void configureHeaderView(int position) {
        if (headerView == null || sectionAdapter == null) {
            return;
        }
        // Converts a list position to one inside the adapter by skipping ListView header rows.
        position -= getHeaderViewsCount();
        switch (sectionAdapter.getPinnedHeaderState(position)) {
            case SectionListAdapter.PINNED_HEADER_GONE:
                headerVisible = false;
                break;
            case SectionListAdapter.PINNED_HEADER_VISIBLE:
                sectionAdapter.configurePinnedHeader(headerView, position);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case SectionListAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int y = 0;
                // Example: a header 40 px tall with the first row ending at 25 gives y = -15, so
                // the header spans -15 to 25 and its bottom meets the next section's row; once
                // that row ends at 40 or more, the header sits at 0.
                if (firstView != null && firstView.getBottom() < headerHeight) {
                    y = firstView.getBottom() - headerHeight;
                }
                sectionAdapter.configurePinnedHeader(headerView, position);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
            default:
                break;
        }
        // invalidate makes dispatchDraw run again with the new state.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
