/*
 * Base view of the calendar grids. setup must be called first: it stores the shared delegate,
 * takes the cell height from it and derives the text baseline, while onSizeChanged gives the cell
 * width. Subclasses fill mItems in refreshItems and draw them with the paints set up here.
 * markItems sets each day's flags from the delegate's today, and a tap turns its position into an
 * index in mItems and passes that day to the calendar view.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.prirarix.baselib.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the month and week grids: the days shown, seven per row, the paints that the
 * drawing subclasses use, and a tap on a day selecting it.
 */
abstract class CalendarGridView extends View {
    /**
     * Null until setup; touches are ignored until then.
     */
    protected CalendarViewDelegate mDelegate;
    protected int mItemWidth;
    protected int mItemHeight;
    /**
     * Baseline of a day number centred in a cell, from the cell top.
     */
    protected float mTextBaseLine;

    protected final Paint mCurMonthTextPaint = new Paint();
    protected final Paint mOtherMonthTextPaint = new Paint();
    protected final Paint mCurMonthLunarTextPaint = new Paint();
    protected final Paint mOtherMonthLunarTextPaint = new Paint();
    protected final Paint mSchemeTextPaint = new Paint();
    protected final Paint mSchemeLunarTextPaint = new Paint();
    protected final Paint mSelectTextPaint = new Paint();
    protected final Paint mSelectedLunarTextPaint = new Paint();
    protected final Paint mCurDayTextPaint = new Paint();
    protected final Paint mCurDayLunarTextPaint = new Paint();
    /**
     * Background of the selected day.
     */
    protected final Paint mSelectedPaint = new Paint();
    /**
     * Mark of a day with a scheme.
     */
    protected final Paint mSchemePaint = new Paint();

    /**
     * The days shown, row by row.
     */
    final List<Calendar> mItems = new ArrayList<>();

    CalendarGridView(Context context) {
        super(context);
        int theme = DisplayUtil.themeColor;
        // Text sizes are given in sp and converted with the display metrics, so they follow the
        // user's font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        float lunarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());
        initText(mCurMonthTextPaint, Color.parseColor("#333333"), textSize);
        initText(mOtherMonthTextPaint, Color.parseColor("#CCCCCC"), textSize);
        initText(mSchemeTextPaint, Color.parseColor("#333333"), textSize);
        initText(mSelectTextPaint, Color.WHITE, textSize);
        initText(mCurDayTextPaint, theme, textSize);
        initText(mCurMonthLunarTextPaint, Color.parseColor("#999999"), lunarSize);
        initText(mOtherMonthLunarTextPaint, Color.parseColor("#DDDDDD"), lunarSize);
        initText(mSchemeLunarTextPaint, Color.parseColor("#999999"), lunarSize);
        initText(mSelectedLunarTextPaint, Color.WHITE, lunarSize);
        initText(mCurDayLunarTextPaint, theme, lunarSize);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(theme);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(theme);
    }

    private static void initText(Paint paint, int color, float size) {
        paint.setAntiAlias(true);
        // Centre alignment lets the drawing code pass the middle of a cell as x.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setColor(color);
        paint.setTextSize(size);
    }

    void setup(CalendarViewDelegate delegate) {
        mDelegate = delegate;
        mItemHeight = delegate.itemHeight;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        // ascent is negative and descent positive, so (ascent + descent) / 2 is the glyph centre's
        // offset from the baseline; with itemHeight 120, ascent -40 and descent 10 the baseline is
        // 60 + 15 = 75. Only the day-number paint is read, so its size must be set before setup,
        // as the constructor does.
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    /**
     * Recomputes the days shown, after a change of today or of the first day of the week.
     */
    abstract void refreshItems();

    /**
     * Called before each drawing, once the item sizes are known.
     */
    protected void onPreviewHook() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division can leave up to 6 px unused at the right: a width of 1080 gives cells
        // of 154 px, 1078 px in all.
        mItemWidth = w / 7;
    }

    /**
     * Marks each day as today or not, and as in the month shown (month) or not; month 0 marks
     * every day as in it.
     */
    void markItems(int year, int month) {
        Calendar today = mDelegate.today;
        for (Calendar item : mItems) {
            // equals compares dates only, so today matches whatever flags or lunar text the item
            // has.
            item.setFlags(month == 0 || (item.getYear() == year && item.getMonth() == month),
                    item.equals(today));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mItemWidth stays 0 until the first size change.
        if (mDelegate == null || mItemWidth == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN must be consumed, or the view would not receive the ACTION_UP that
            // selects the day.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap in the unused right strip would give column 7 and is clamped to the last one:
            // x 1079 with cells of 154 gives 7, clamped to 6.
            int column = Math.min(6, (int) (event.getX() / mItemWidth));
            int row = (int) (event.getY() / mItemHeight);
            int index = row * 7 + column;
            // A tap below the last row gives an index past mItems and selects nothing.
            if (index >= 0 && index < mItems.size()) {
                mDelegate.calendarView.onDayClicked(mItems.get(index));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
