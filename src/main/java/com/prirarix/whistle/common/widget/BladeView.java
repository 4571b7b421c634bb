/*
 * Draws the letters array top to bottom in equal slices of the padded height and maps each touch
 * to the slice under it. The same slice arithmetic runs in onDraw and onTouchEvent, so what is
 * drawn and what is hit always agree. choose holds the highlighted index while a finger is down;
 * listeners fire only when it changes.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index: the letters share the height evenly, and touching or sliding over one
 * reports it, once per change, to both listeners.
 */
public class BladeView extends View {

    /**
     * Colour for letters that are not selected; the selected one is always drawn blue and bold.
     */
    public enum TextColor {
        GRAY(0xFF999999), BLACK(0xFF333333);

        final int color;

        TextColor(int color) {
            this.color = color;
        }
    }

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
    }

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }

    /**
     * Public and replaceable; the slice height follows its length on the next draw or touch.
     */
    public String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public TextColor textColor = TextColor.GRAY;
    public OnLetterChangeListener onLetterChangeListener;
    public OnLetterSelectedListener onLetterSelectedListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted letter, or -1 when no finger is down.
     */
    private int choose = -1;

    public BladeView(Context context) {
        this(context, null);
    }

    public BladeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.length == 0) {
            return;
        }
        // Padded height 540 px with 27 letters gives 20 px per letter.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.length;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this is half the glyph height. Adding it to a slice's middle puts
        // the baseline where the text looks vertically centred.
        float offset = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xFF) : textColor.color);
            paint.setFakeBoldText(i == choose);
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2f + offset;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters == null || letters.length == 0) {
            return false;
        }
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.length;
        // With 20 px slices and no padding, a touch at y = 105 gives index 5, which is "E".
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
        // Clamping means a finger dragged above or below the view keeps selecting "#" or "Z"
        // instead of running off the array.
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Sliding within one letter fires nothing; both listeners are told, in this order,
                // only on entering a new letter.
                if (index != choose) {
                    choose = index;
                    if (onLetterChangeListener != null) {
                        onLetterChangeListener.onLetterChange(letters[index]);
                    }
                    if (onLetterSelectedListener != null) {
                        onLetterSelectedListener.onLetterSelected(letters[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight, so the same letter fires again on
                // the next touch.
                choose = -1;
                invalidate();
                return true;
            default:
                // All events are consumed, so the view keeps receiving the rest of the gesture.
                return true;
        }
    }
}
