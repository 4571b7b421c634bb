package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

/**
 * Draws the covered text as a small rounded label (e.g. an agenda's priority after its title):
 * 11 sp text on a background colour, centred on the line and 6 dp away from the text before it.
 */
public class ImportanceLabelSpan extends ReplacementSpan {
    private final int backgroundColor;
    private final int textColor;
    private final float textSize;
    private final float paddingH;
    private final float paddingV;
    private final float marginLeft;
    private final float radius;

    public ImportanceLabelSpan(Context context, int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics());
        paddingH = dp(context, 4);
        paddingV = dp(context, 1);
        marginLeft = dp(context, 6);
        radius = dp(context, 2);
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private Paint labelPaint(Paint paint) {
        Paint labelPaint = new Paint(paint);
        labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true);
        return labelPaint;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The line keeps the height of the host text, so fm is left as it is.
        return (int) (marginLeft + labelPaint(paint).measureText(text, start, end) + 2 * paddingH + 0.5f);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Paint labelPaint = labelPaint(paint);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float width = labelPaint.measureText(text, start, end) + 2 * paddingH;
        float height = textHeight + 2 * paddingV;
        float left = x + marginLeft;
        float rectTop = (top + bottom - height) / 2f;

        labelPaint.setColor(backgroundColor);
        labelPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(left, rectTop, left + width, rectTop + height), radius, radius, labelPaint);

        labelPaint.setColor(textColor);
        canvas.drawText(text, start, end, left + paddingH, rectTop + paddingV - metrics.ascent, labelPaint);
    }
}
