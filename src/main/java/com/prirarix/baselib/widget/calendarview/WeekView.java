/*
 * Lays out one week as a single row of seven days, starting from the day given to setWeek. The
 * items are rebuilt on each setWeek or refresh. Drawing follows the same order of hooks as
 * MonthView, but with no y coordinate.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Grid of one week, a single row of seven days. Subclasses draw each day from the cell's left
 * edge x; the row starts at y 0.
 */
public abstract class WeekView extends CalendarGridView {
    /**
     * The first day of the week shown.
     */
    java.util.Calendar mWeekStart;

    public WeekView(Context context) {
        super(context);
    }

    void setWeek(java.util.Calendar weekStart) {
        mWeekStart = weekStart;
        refreshItems();
    }

    @Override
    void refreshItems() {
        mItems.clear();
        // Cloned so that stepping through the days leaves mWeekStart unchanged for the next
        // refresh.
        java.util.Calendar date = (java.util.Calendar) mWeekStart.clone();
        for (int i = 0; i < 7; i++) {
            mItems.add(Calendar.of(date));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        // Within a week every day counts as in the month shown.
        markItems(0, 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to one item row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            // Items are laid out left to right, one item width apart.
            int x = i * mItemWidth;
            boolean isSelected = calendar.equals(mDelegate.selected);
            boolean hasScheme = mDelegate.hasScheme(calendar);
            onDrawBase(canvas, calendar, x);
            // As in MonthView, the subclass decides whether the selected day's mark is drawn.
            boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, hasScheme);
            if (hasScheme && drawScheme) {
                onDrawScheme(canvas, calendar, x);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    /**
     * Drawn first, under everything else of the day.
     */
    protected void onDrawBase(Canvas canvas, Calendar calendar, int x) {
    }

    /**
     * Draws the selected day's background; returns whether its scheme mark is drawn too.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
