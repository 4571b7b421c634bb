/*
 * Draws one week row of a calendar: a filled rounded rectangle behind today, the same shape in the
 * selected paint behind any other selected day, a small dot beside the number of any day with a
 * scheme, and the day number itself. The rectangle sizes are read from dimension resources times
 * the delegate's scale in onPreviewHook, so they stay zero until that hook runs. Today's
 * background and dot use fixed colors set in the constructor; the other paints come from the base
 * class.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prirarix.baselib.R;

/**
 * <p>功         能：用于哨点绘制周布局</p>
 */

public class WhistleWeekView extends WeekView {
    /**
     * Radius of the scheme dot, read once at construction and, unlike the rectangle sizes, not
     * multiplied by the delegate's scale.
     */
    private final float SCHEME_RADIUS = getResources().getDimension(R.dimen.calendar_whistle_scheme_radius);
    private float SELECTED_BG_WIDTH;
    private float SELECTED_BG_HEIGHT;
    private float SELECTED_BG_RADIUS;

    private static final int CURRENT_DAY_SCHEME_COLOR = Color.parseColor("#FFFFFF");
    private static final int CURRENT_DAY_BG_COLOR = Color.parseColor("#01B84A");

    private Paint mCurrentSchemePaint = new Paint();
    private Paint mCurrentBgPaint;

    public WhistleWeekView(Context context) {
        super(context);
        mCurrentSchemePaint.setAntiAlias(true);
        mCurrentSchemePaint.setStyle(Paint.Style.FILL);
        mCurrentSchemePaint.setColor(CURRENT_DAY_SCHEME_COLOR);

        mCurrentBgPaint = new Paint();
        mCurrentBgPaint.setAntiAlias(true);
        mCurrentBgPaint.setStyle(Paint.Style.FILL);
        mCurrentBgPaint.setColor(CURRENT_DAY_BG_COLOR);
    }

    @Override
    protected void onPreviewHook() {
        // For example, a 40 px width dimension with scale 1.5 gives a 60 px wide rectangle.
        SELECTED_BG_WIDTH = getResources().getDimension(R.dimen.calendar_whistle_select_bg_width) * mDelegate.getScale();
        SELECTED_BG_HEIGHT = getResources().getDimension(R.dimen.calendar_whistle_select_bg_height) * mDelegate.getScale();
        SELECTED_BG_RADIUS = getResources().getDimension(R.dimen.calendar_whistle_select_bg_rect_circle_radius) * mDelegate.getScale();
    }

    @Override
    protected void onDrawBase(Canvas canvas, Calendar calendar, int x) {
        // 当前日期 背景
        if (calendar.isCurrentDay()) {
            // Centers the rectangle in the cell: with mItemWidth 100 and width 60, left is x + 20.
            float left = x + (mItemWidth - SELECTED_BG_WIDTH) / 2.f;
            float top = (mItemHeight - SELECTED_BG_HEIGHT) / 2.f;
            canvas.drawRoundRect(new RectF(left, top, left + SELECTED_BG_WIDTH, top + SELECTED_BG_HEIGHT),
                    SELECTED_BG_RADIUS, SELECTED_BG_RADIUS, mCurrentBgPaint);
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // 非当前日期 背景
        if (!calendar.isCurrentDay()) {
            // Today is skipped here because its background is painted by onDrawBase in the green
            // paint.
            float left = x + (mItemWidth - SELECTED_BG_WIDTH) / 2.f;
            float top = (mItemHeight - SELECTED_BG_HEIGHT) / 2.f;
            canvas.drawRoundRect(new RectF(left, top, left + SELECTED_BG_WIDTH, top + SELECTED_BG_HEIGHT),
                    SELECTED_BG_RADIUS, SELECTED_BG_RADIUS, mSelectedPaint);
        }
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        Rect dayRect = new Rect();
        String day = String.valueOf(calendar.getDay());
        // Glyph bounds are measured with the scheme text paint even on days whose number is drawn
        // with another paint.
        mSchemeTextPaint.getTextBounds(day, 0, day.length(), dayRect);
        int dayWidth = dayRect.width();
        int dayHeight = dayRect.height();
        int textLeft = (mItemWidth - dayWidth) / 2 + x;
        int textTop = (mItemHeight - dayHeight) / 2;
        // Puts the dot's center one radius right of the text's right edge and one radius above its
        // top; with textLeft 40, width 20 and radius 4, cx is 64.
        float cx = textLeft + dayWidth + SCHEME_RADIUS;
        float cy = textTop - SCHEME_RADIUS;

        // Today gets a white dot so it stays visible on the green background.
        canvas.drawCircle(cx, cy, SCHEME_RADIUS, calendar.isCurrentDay() ? mCurrentSchemePaint : mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        final float mTextBaseLine = this.mTextBaseLine;
        int cx = x + mItemWidth / 2;

        // Selection wins over scheme; in the other two cases today's number uses the current-day
        // paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : mSchemeTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
        }
    }
}
