/*
 * Lays out one month as a fixed six-by-seven grid that starts at the week-start day on or before
 * the 1st. The 42 days are rebuilt whenever the month or the delegate's week start changes.
 * Drawing walks the days in order and hands each to the subclass's hooks in a fixed order: base,
 * selection, mark, then text.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Grid of one month: six rows of seven days from the week that holds the 1st, so days of the
 * months before and after fill the edges. Subclasses draw each day at the cell's top-left corner
 * (x, y).
 */
public abstract class MonthView extends CalendarGridView {
    /**
     * mMonth is 1-based, as set from the pager position plus one.
     */
    int mYear;
    int mMonth;

    public MonthView(Context context) {
        super(context);
    }

    void setMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        refreshItems();
    }

    @Override
    void refreshItems() {
        mItems.clear();
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        // Calendar months are 0-based, hence mMonth - 1.
        date.set(mYear, mMonth - 1, 1);
        // The days to step back from the 1st to the week start. A Wednesday 1st (4) with a Monday
        // start (2) steps back 2.
        int shift = (date.get(java.util.Calendar.DAY_OF_WEEK) - mDelegate.weekStart + 7) % 7;
        date.add(java.util.Calendar.DAY_OF_MONTH, -shift);
        // 42 = 6 rows of 7, which is always enough to hold a month starting on any weekday.
        for (int i = 0; i < 42; i++) {
            mItems.add(Calendar.of(date));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        markItems(mYear, mMonth);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to six item rows whatever the parent asks.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(6 * mItemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            // Cell position from the index. Item 9, for example, is column 2 of row 1.
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean isSelected = calendar.equals(mDelegate.selected);
            boolean hasScheme = mDelegate.hasScheme(calendar);
            onDrawBase(canvas, calendar, x, y);
            // onDrawSelected is called only for the selected day. Other days with a mark always
            // get it drawn.
            boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, hasScheme);
            if (hasScheme && drawScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /**
     * Drawn first, under everything else of the day.
     */
    protected void onDrawBase(Canvas canvas, Calendar calendar, int x, int y) {
    }

    /**
     * Draws the selected day's background; returns whether its scheme mark is drawn too.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
