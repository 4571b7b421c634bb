/*
 * A single-line TextView, ellipsized at the end, that lowers its font one pixel at a time while
 * measuring until the whole text fits, never going below one pixel.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 自定义自适应
 *
 */
public class CustomTextView extends TextView {

    private final float initialTextSize;

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);

        // This is the size from XML or style, read after the superclass applied it, and it is
        // where each measurement starts.
        initialTextSize = getTextSize();

    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);

        initialTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starting from the initial size on every measure lets the text grow back when more width
        // appears, instead of keeping the size the last narrow pass left.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int ellipsize = getLayout().getEllipsisCount(0);

        // Shrink the text until it fits.
        while (ellipsize > 0 && getTextSize() > 1) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);

            // Re-measure with updated text size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ellipsize = getLayout().getEllipsisCount(0);
        }
    }
}
