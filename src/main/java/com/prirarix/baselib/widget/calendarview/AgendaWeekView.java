/*
 * Draws the day cells of a one-row week strip for the calendar widget by filling in WeekView's
 * drawing hooks, with the same styling as the month view. Because every cell is in a single row,
 * the hooks get only the cell's left x, and vertical positions are measured from the view's top.
 * onPreviewHook sizes the circle from the cell. onDrawBase tints today, onDrawSelected draws the
 * selection circle, and onDrawScheme puts a dot under the date. onDrawText writes the day number
 * and, when lunar display is on, calls drawLunarText.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prirarix.baselib.R;
import com.prirarix.baselib.util.DisplayUtil;

/**
 * 周视图
 */

public class AgendaWeekView extends WeekView {
    private static final int CURRENT_DAY_SCHEME_COLOR = Color.parseColor("#FFFFFF");
    /**
     * Fill colour of mCurrentBgPaint, used for today's background circle.
     */
    private static final int CURRENT_DAY_BG_COLOR = Color.parseColor("#1A00AD65");

    // 特殊样式 突出显示今日，只适用AgendaMonthView、AgendaWeekView
    private boolean differentToday = true;
    /**
     * 选中的背景矩形宽高
     */
    private float SELECTED_BG_WIDTH;
    private float SELECTED_BG_HEIGHT;
    /**
     * Holds 0 until onPreviewHook sets it from the cell size.
     */
    private float SELECTED_BG_RADIUS;

    // 事件标记
    private final float SCHEME_RADIUS = getResources().getDimension(R.dimen.calendar_scheme_radius);
    /**
     * Gap from the view top to the top of the date's ascent when lunar text is shown.
     */
    private float DATE_TOP_MARGIN = getResources().getDimension(R.dimen.calendar_date_text_top_margin);
    /**
     * Space kept between the lunar text's descent and the bottom of the row.
     */
    private float LUNAR_BOTTOM_MARGIN = getResources().getDimension(R.dimen.calendar_lunar_text_bottom_margin);
    /**
     * Metrics snapshot taken from mCurMonthTextPaint in the constructor, used for every date
     * baseline.
     */
    private final Paint.FontMetrics mFMDate;
    private final Paint.FontMetrics mFMLunar;

    private Paint mCurrentSchemePaint = new Paint();
    private Paint mCurrentBgPaint;        // 当天背景的画笔

    /**
     * Subtracted from the shorter cell side before it is halved into the circle radius (5 dp).
     */
    private float SELECTED_BG_PADDING;

    public AgendaWeekView(Context context) {
        super(context);

        mCurrentSchemePaint.setAntiAlias(true);
        mCurrentSchemePaint.setStyle(Paint.Style.FILL);
        mCurrentSchemePaint.setColor(CURRENT_DAY_SCHEME_COLOR);

        mCurrentBgPaint = new Paint();
        mCurrentBgPaint.setAntiAlias(true);
        mCurrentBgPaint.setStyle(Paint.Style.FILL);
        mCurrentBgPaint.setColor(CURRENT_DAY_BG_COLOR);

        SELECTED_BG_PADDING = DisplayUtil.dpToPx(context, 5.0F);

        mSelectTextPaint.setFakeBoldText(false);
        mCurDayTextPaint.setFakeBoldText(false);
        mCurMonthTextPaint.setFakeBoldText(false);
        mSchemeTextPaint.setFakeBoldText(false);

        // Read after the base constructor has configured the paints, so the metrics match their
        // text sizes.
        mFMDate = mCurMonthTextPaint.getFontMetrics();
        mFMLunar = mCurMonthLunarTextPaint.getFontMetrics();
    }

    @Override
    protected void onPreviewHook() {
        // Resource dimensions multiplied by the delegate's scale factor.
        SELECTED_BG_WIDTH = getResources().getDimension(R.dimen.calendar_select_bg_width) * mDelegate.getScale();
        SELECTED_BG_HEIGHT = getResources().getDimension(R.dimen.calendar_select_bg_height) * mDelegate.getScale();
        SELECTED_BG_RADIUS = getResources().getDimension(R.dimen.calendar_select_bg_rect_circle_radius) * mDelegate.getScale();
        // This assignment sets the final radius: half the shorter side minus the padding. For
        // example, a 100x90 cell with 15 px padding gives (90-15)/2 = 37.5.
        SELECTED_BG_RADIUS = ((mItemWidth < mItemHeight ? mItemWidth : mItemHeight) - SELECTED_BG_PADDING) / 2.0F;
    }

    /**
     * 绘制当天背景
     */
    @Override
    protected void onDrawBase(Canvas canvas, Calendar calendar, int x) {
        if (differentToday && calendar.isCurrentDay()) {
            // With a single row, the vertical centre is simply mItemHeight / 2, with no offset.
            canvas.drawCircle(mItemWidth / 2 + x, mItemHeight / 2, SELECTED_BG_RADIUS, mCurrentBgPaint);
        }
    }

    /**
     * 绘制选中的日期
     *
     * @param canvas     canvas
     * @param calendar   日历date
     * @param x          日历Card x起点坐标
     * @param hasScheme  hasScheme 标记的日期
     * @return 是否绘制 onDrawScheme，true 则绘制, false 则不绘制
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(mItemWidth / 2 + x, mItemHeight / 2, SELECTED_BG_RADIUS, mSelectedPaint);
        // Returning true lets onDrawScheme also draw its dot on a selected day.
        return true;
    }

    /**
     * 绘制标记的事件日期
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        Rect r = new Rect();
        String text = String.valueOf(calendar.getDay());
        mSchemeTextPaint.getTextBounds(text, 0, text.length(), r);
        int textWidth = r.width();
        int textHeight = r.height();
        // Half the space left around the digits. Height 100 and text height 30 give r2 = 35, so
        // the dot sits 17 px above the bottom.
        int r2 = (mItemHeight - textHeight) / 2;
        if (mDelegate.isShowLunar()) {
            canvas.drawCircle(x + mItemWidth / 2, mItemHeight - r2 / 2, SCHEME_RADIUS, mSchemePaint);
        } else {
            // 没有农历的时候垂直居中显示
            canvas.drawCircle(x + mItemWidth / 2, mItemHeight - r2 / 2 - Math.abs(mFMLunar.ascent) / 2, SCHEME_RADIUS, mSchemePaint);
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // The same rule as the month view, minus a row offset. Without lunar text, height 100 and
        // ascent -28 put the baseline at 64.
        final float baselineY = mDelegate.isShowLunar()
                ? DATE_TOP_MARGIN + Math.abs(mFMDate.ascent)
                : mItemHeight / 2 + Math.abs(mFMDate.ascent) / 2;
        // Cell centre, shared by the date and the lunar text.
        final int x2 = x + mItemWidth / 2;

        // Selected, then scheme, then plain. Here a day outside the current month gets the same
        // date paint as one inside it, because both arms of the inner choice name the same paint.
        if (isSelected) {
            // 选中
            canvas.drawText(String.valueOf(calendar.getDay()), x2,
                    baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            // 该日期有记录事件
            canvas.drawText(String.valueOf(calendar.getDay()), x2,
                    baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);
        } else {
            // 常规显示
            canvas.drawText(String.valueOf(calendar.getDay()), x2,
                    baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
        }

        // drawLunarText works out its own baseline, so only the centre x is passed.
        if (mDelegate.isShowLunar()) {
            drawLunarText(canvas, calendar, x2, hasScheme, isSelected);
        }
    }

    private void drawLunarText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // Lunar baseline: the descent plus LUNAR_BOTTOM_MARGIN above the row bottom, so descenders
        // stop at the margin. Unlike the date text, other-month days get mOtherMonthLunarTextPaint
        // here.
        float y = mItemHeight - mFMLunar.descent - LUNAR_BOTTOM_MARGIN;
        if (isSelected) {
            canvas.drawText(calendar.getLunar(), x, y, mSelectedLunarTextPaint);
        } else if (hasScheme) {
            canvas.drawText(calendar.getLunar(), x, y, calendar.isCurrentDay()
                    ? mCurDayLunarTextPaint : calendar.isCurrentMonth() ? mSchemeLunarTextPaint : mOtherMonthLunarTextPaint);
        } else {
            canvas.drawText(calendar.getLunar(), x, y, calendar.isCurrentDay()
                    ? mCurDayLunarTextPaint : (calendar.isCurrentMonth() ? mCurMonthLunarTextPaint
                    : mOtherMonthLunarTextPaint));
        }
    }

}
