/*
 * Draws each day cell of a month grid. Today gets a filled green rounded rectangle behind it, and
 * a selected day other than today gets a rounded rectangle in the inherited selected paint. Days
 * with a scheme get a small dot just above and right of the day number. The number itself uses a
 * paint chosen by selection, scheme, today and month membership. Both background methods centre
 * the same resource-sized rectangle in the cell.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prirarix.baselib.R;

public class WhistleMonthView extends MonthView {

    private static final int CURRENT_DAY_SCHEME_COLOR = Color.parseColor("#FFFFFF");
    private static final int CURRENT_DAY_BG_COLOR = Color.parseColor("#01B84A");
    /**
     * Read from dimension resources once per instance; field initializers run after the superclass
     * constructor, so getResources is available here.
     */
    private final float SELECTED_BG_WIDTH = getResources().getDimension(R.dimen.calendar_whistle_select_bg_width);
    private final float SELECTED_BG_HEIGHT = getResources().
            getDimension(R.dimen.calendar_whistle_select_bg_height);
    private final float SELECTED_BG_RADIUS = getResources().
            getDimension(R.dimen.calendar_whistle_select_bg_rect_circle_radius);
    private final float SCHEME_RADIUS = getResources().getDimension(R.dimen.calendar_whistle_scheme_radius);

    /**
     * Today's scheme dot is white so it stays visible on the green background.
     */
    private Paint mCurrentSchemePaint;
    private Paint mCurrentBgPaint;

    public WhistleMonthView(Context context) {
        super(context);
        mCurrentSchemePaint = new Paint();
        mCurrentSchemePaint.setAntiAlias(true);
        mCurrentSchemePaint.setStyle(Paint.Style.FILL);
        mCurrentSchemePaint.setColor(CURRENT_DAY_SCHEME_COLOR);
        mCurrentBgPaint = new Paint();
        mCurrentBgPaint.setAntiAlias(true);
        mCurrentBgPaint.setStyle(Paint.Style.FILL);
        mCurrentBgPaint.setColor(CURRENT_DAY_BG_COLOR);

    }

    @Override
    protected void onDrawBase(Canvas canvas, Calendar calendar, int x, int y) {
        if (calendar.isCurrentDay()) {
            // Centres the rectangle in the cell; with mItemWidth 100 and width 60, left is x + 20.
            // A rectangle larger than the cell gives negative padding and spills into neighbours.
            float bgLeftPadding = x + (mItemWidth - SELECTED_BG_WIDTH) / 2f;
            float bgTopPadding = y + (mItemHeight - SELECTED_BG_HEIGHT) / 2f;
            canvas.drawRoundRect(new RectF(bgLeftPadding, bgTopPadding, bgLeftPadding + SELECTED_BG_WIDTH,
                    bgTopPadding + SELECTED_BG_HEIGHT), SELECTED_BG_RADIUS, SELECTED_BG_RADIUS, mCurrentBgPaint);
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Today is skipped here, leaving its background to the green rectangle from onDrawBase.
        if (!calendar.isCurrentDay()) {
            float bgLeftPadding = x + (mItemWidth - SELECTED_BG_WIDTH) / 2f;
            float bgTopPadding = y + (mItemHeight - SELECTED_BG_HEIGHT) / 2f;
            canvas.drawRoundRect(new RectF(bgLeftPadding, bgTopPadding, bgLeftPadding + SELECTED_BG_WIDTH,
                    bgTopPadding + SELECTED_BG_HEIGHT), SELECTED_BG_RADIUS, SELECTED_BG_RADIUS, mSelectedPaint);
        }
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        Rect textBounds = new Rect();
        String strDay = String.valueOf(calendar.getDay());
        mSchemeTextPaint.getTextBounds(strDay, 0, strDay.length(), textBounds);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        // Integer division floors the centring offset; a cell of 100 and text width 21 gives 39.
        int textLeftPadding = (mItemWidth - textWidth) / 2;
        int textTopPadding = (mItemHeight - textHeight) / 2;
        // scheme dot sits just beyond the top-right corner of the day text
        float cx = x + textWidth + textLeftPadding + SCHEME_RADIUS;
        // The centre sits one radius above the text's top edge, so the dot's bottom touches that
        // top line.
        float cy = y + textTopPadding - SCHEME_RADIUS;
        Paint pointPaint = calendar.isCurrentDay() ? mCurrentSchemePaint : mSchemePaint;
        canvas.drawCircle(cx, cy, SCHEME_RADIUS, pointPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        final float baseLine = y + mTextBaseLine;
        int cx = x + mItemWidth / 2;
        Paint textPaint;
        String text;

        // Selection outranks scheme and today. An unselected today always uses the current-day
        // paint, with or without a scheme.
        if (isSelected) {
            text = String.valueOf(calendar.getDay());
            textPaint = mSelectTextPaint;
        } else if (hasScheme) {
            text = String.valueOf(calendar.getDay());
            textPaint = calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint;

        } else {
            text = String.valueOf(calendar.getDay());

            textPaint = calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;

        }
        canvas.drawText(text, cx, baseLine, textPaint);

    }

}
