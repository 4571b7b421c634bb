/*
 * Draws the day cells of a month grid for the calendar widget by filling in the per-cell drawing
 * hooks of MonthView. Each hook gets the cell's top-left x and y, and every position is an offset
 * from that corner based on mItemWidth and mItemHeight. onPreviewHook sizes the circle radius from
 * the cell. onDrawBase tints today, onDrawSelected draws the selection circle, and onDrawScheme
 * puts a small dot under the date. onDrawText writes the day number and, when lunar display is on,
 * hands off to drawLunarText.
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
 * 月视图
 */

public class AgendaMonthView extends MonthView {
    private static final int CURRENT_DAY_SCHEME_COLOR = Color.parseColor("#FFFFFF");
    /**
     * Fill colour of mCurrentBgPaint, the circle drawn behind today's cell.
     */
    private static final int CURRENT_DAY_BG_COLOR = Color.parseColor("#1A00AD65");

    // 特殊样式 突出显示今日，只适用AgendaMonthView、AgendaWeekView
    private boolean differentToday = true;
    /**
     * 选中的背景矩形宽高
     */
    private float SELECTED_BG_WIDTH = getResources().getDimension(R.dimen.calendar_select_bg_width);
    private float SELECTED_BG_HEIGHT = getResources().getDimension(R.dimen.calendar_select_bg_height);
    /**
     * Starting value read from resources; onPreviewHook replaces it with a radius derived from the
     * cell size.
     */
    private float SELECTED_BG_RADIUS = getResources().getDimension(R.dimen.calendar_select_bg_rect_circle_radius);

    // 事件标记
    private final float SCHEME_RADIUS = getResources().getDimension(R.dimen.calendar_scheme_radius);
    /**
     * Used only when lunar text is shown: the date baseline is this margin plus the date font's
     * ascent, measured from the cell top.
     */
    private float DATE_TOP_MARGIN = getResources().getDimension(R.dimen.calendar_date_text_top_margin);
    /**
     * Space kept between the lunar text's descent and the cell bottom.
     */
    private float LUNAR_BOTTOM_MARGIN = getResources().getDimension(R.dimen.calendar_lunar_text_bottom_margin);
    /**
     * Snapshot of mCurMonthTextPaint's metrics taken in the constructor; it is used for all date
     * baselines whichever paint draws the text.
     */
    private final Paint.FontMetrics mFMDate;
    private final Paint.FontMetrics mFMLunar;

    private Paint mCurrentSchemePaint = new Paint();
    private Paint mCurrentBgPaint;        // 当天背景的画笔

    /**
     * Subtracted from the shorter cell side before halving, so the circle leaves half of this on
     * each side (5 dp in total).
     */
    private float SELECTED_BG_PADDING;


    public AgendaMonthView(Context context) {
        super(context);

        mCurrentSchemePaint.setAntiAlias(true);
        mCurrentSchemePaint.setStyle(Paint.Style.FILL);
        mCurrentSchemePaint.setColor(CURRENT_DAY_SCHEME_COLOR);

        mCurrentBgPaint = new Paint();
        mCurrentBgPaint.setAntiAlias(true);
        mCurrentBgPaint.setStyle(Paint.Style.FILL);
        mCurrentBgPaint.setColor(CURRENT_DAY_BG_COLOR);

        SELECTED_BG_PADDING = DisplayUtil.dpToPx(context, 5.0F);

        // Turns fake bold off so date digits have the same weight in every state.
        mSelectTextPaint.setFakeBoldText(false);
        mCurDayTextPaint.setFakeBoldText(false);
        mCurMonthTextPaint.setFakeBoldText(false);
        mSchemeTextPaint.setFakeBoldText(false);
        // 非本月的日期
        mOtherMonthTextPaint.setFakeBoldText(false);
        // Read after the base constructor has set up the paints, so the metrics match the
        // configured text sizes.
        mFMDate = mCurMonthTextPaint.getFontMetrics();
        mFMLunar = mCurMonthLunarTextPaint.getFontMetrics();
    }

    @Override
    protected void onPreviewHook() {
        // The radius is half the shorter cell side minus the padding. For example, a 120x100 px
        // cell with 15 px padding gives (100-15)/2 = 42.5 px.
        SELECTED_BG_RADIUS = ((mItemWidth < mItemHeight ? mItemWidth : mItemHeight) - SELECTED_BG_PADDING) / 2.0F;
    }

    /**
     * 绘制当天背景
     */
    @Override
    protected void onDrawBase(Canvas canvas, Calendar calendar, int x, int y) {
        // Today's tint shares the centre and radius of the selection circle; when both are drawn,
        // the selection paint covers it.
        if (differentToday && calendar.isCurrentDay()) {
            // 当天特殊显示圆形背景
            canvas.drawCircle(mItemWidth / 2 + x, mItemHeight / 2 + y, SELECTED_BG_RADIUS, mCurrentBgPaint);
        }

    }

    /**
     * 绘制选中的日期
     *
     * @param canvas     canvas
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param hasScheme  hasScheme 是否为标记的日期
     * @return true 则绘制onDrawScheme
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // 选中从上下左右居中显示
        canvas.drawCircle(mItemWidth / 2 + x, mItemHeight / 2 + y, SELECTED_BG_RADIUS, mSelectedPaint);
        // Returning true lets onDrawScheme run on selected cells as well, as the contract
        // documented above describes.
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        Rect r = new Rect();
        String text = String.valueOf(calendar.getDay());
        mSchemeTextPaint.getTextBounds(text, 0, text.length(), r);
        int textWidth = r.width();
        int textHeight = r.height();

        // r2 is half the vertical space left around the digits, and the dot sits r2/2 above the
        // cell bottom. With mItemHeight 100 and text height 30, r2 is 35 and the dot is 17 px up
        // (integer division).
        int r2 = (mItemHeight - textHeight) / 2;
        // Without lunar text the dot is raised a further half of the lunar font's ascent.
        if (mDelegate.isShowLunar()) {
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - r2 / 2,
                    SCHEME_RADIUS, mSchemePaint);
        } else {
            // 没有农历的时候垂直居中显示
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - r2 / 2 - Math.abs(mFMLunar.ascent) / 2,
                    SCHEME_RADIUS, mSchemePaint);
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // With lunar text the date sits near the top. Otherwise the baseline is the cell centre
        // plus half the ascent, which roughly centres the digits: y=0, height 100 and ascent -28
        // give 64.
        final float baselineY = mDelegate.isShowLunar()
                ? y + DATE_TOP_MARGIN + Math.abs(mFMDate.ascent)
                : y + mItemHeight / 2 + Math.abs(mFMDate.ascent) / 2;
        // Horizontal centre of the cell, used as the drawText x for both the date and the lunar
        // text.
        final int x2 = x + mItemWidth / 2;

        // Selection takes precedence over a scheme, and a scheme over the plain state; in the last
        // two, today beats the current month and other days get mOtherMonthTextPaint.
        if (isSelected) {
            // 选中
            canvas.drawText(String.valueOf(calendar.getDay()), x2,
                    baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            // 该日期有记录事件
            canvas.drawText(String.valueOf(calendar.getDay()), x2,
                    baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            // 常规显示
            canvas.drawText(String.valueOf(calendar.getDay()), x2,
                    baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }

        // 显示农历
        if (mDelegate.isShowLunar()) {
            // 农历基线: cell底部 - 文字下沿高度(descent) - 指定的LunarBottomMargin
            drawLunarText(canvas, calendar, x2,
                    y + mItemHeight - mFMLunar.descent - LUNAR_BOTTOM_MARGIN,
                    hasScheme, isSelected);
        }
    }

    /**
     * Picks the lunar paint with the same precedence as the date text; y is the baseline the
     * caller has already computed from the cell bottom.
     */
    private void drawLunarText(Canvas canvas, Calendar calendar, int x, float y, boolean hasScheme, boolean isSelected) {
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
