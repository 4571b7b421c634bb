/*
 * A CustomShapeImageView that stays square by making its height equal to its measured width.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自定义形状正方形ImageView
 *
 */
public class CustomShapeSquareImageView extends CustomShapeImageView {

    public CustomShapeSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomShapeSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is discarded, so a view measured at 120 by 80 ends up 120 by 120,
        // whatever the height spec allowed.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // Snap to width
    }

}
