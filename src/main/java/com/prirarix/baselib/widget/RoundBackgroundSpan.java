/*
 * Replaces a range of text with the same text drawn at a fixed 12dp size over a rounded rectangle.
 * getSize and draw compute the same box from measureText plus padding. getSize reports the whole
 * box height as ascent, so the line grows to fit the box above the baseline.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

public final class RoundBackgroundSpan extends ReplacementSpan {
    public int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    private float textSize;
    private int backgroundColor;
    public int textColor = 0xff8d8d8d;
    public int cornerRadius;
    /**
     * Text size and the 6dp paddings are converted to pixels here, while cornerRadius is used as
     * given, in pixels; at density 2.0 textSize is 24px and each padding is 12px.
     */
    public RoundBackgroundSpan(Context context, int backgroundColor, int cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        paddingBottom = paddingTop;
        paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        paddingRight = paddingLeft;
    }

    @Override public int getSize(Paint paint, CharSequence text, int start, int end,
                                 Paint.FontMetricsInt fm) {
        int wordLength = measureText(text, start, end);
        int width = wordLength + paddingLeft + paddingRight;
        // Height is the text size plus vertical padding, e.g. 24 + 12 + 12 = 48px at density 2.0,
        // whatever size the host paint has.
        int height = (int) (textSize + paddingTop + paddingBottom);

        if (fm != null) {
            int fontHeight = height;
            fm.ascent = -fontHeight;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return width;
    }

    @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                               int y, int bottom, Paint paint) {
        int wordLength = measureText(text, start, end);
        int width = wordLength + paddingLeft + paddingRight;
        int height = (int) (textSize + paddingTop + paddingBottom);

        canvas.save();
        // The host paint is reset, so its colour, size and typeface are not used; the background
        // and text are drawn with the span's own settings.
        paint.reset();
        paint.setAntiAlias(true);
        canvas.translate(x, top);
        RectF rect = new RectF(0, 0, width, height);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.reset();
        paint.setColor(textColor);
        paint.setStrokeWidth(3);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the glyphs vertically in the box: with example metrics top -26, bottom 7 and
        // height 48, (48 - 7 - 26) / 2 + 26 = 7 + 26 = 33.
        int baseLine = (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(text.toString().substring(start, end), paddingLeft, baseLine, paint);
        canvas.restore();
    }

    private int measureText(CharSequence text, int start, int end) {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // The width is bounds.right of the tight glyph bounds, measured with a fresh paint at
        // textSize, not with the host paint.
        paint.getTextBounds(text.toString(), start, end, bounds);
        return bounds.right;
    }
}
