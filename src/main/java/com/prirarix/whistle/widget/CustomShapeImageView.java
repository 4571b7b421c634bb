/*
 * An image view whose getBitmap supplies the shape bitmap for BaseImageView, chosen by a type read
 * from XML: 1 is a circle, 2 a rectangle and 3 an SVG resource rendered at the view's size. Both
 * constructors read the attributes after the superclass constructor has run.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.prirarix.whistle.R;

public class CustomShapeImageView extends BaseImageView {
    private int shapeType = 1;
    private int shapeResId;

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);
        // Indexes 0 and 1 follow the attribute order of the CustomShapeImageView styleable; a
        // missing type means the circle and a missing resource gives 0.
        shapeType = ta.getInt(0, 1);
        shapeResId = ta.getResourceId(1, 0);
        ta.recycle();
    }

    @Override
    public final Bitmap getBitmap() {
        Bitmap bitmap = null;
        // The bitmap is built at the view's current width and height on every call; a type outside
        // 1 to 3 returns null.
        switch (shapeType) {
            case 1:
                bitmap = CircleImageView.createCircleBitmap(getWidth(), getHeight());
                break;
            case 2:
                bitmap = RectangleImageView.createBlackBitmap(getWidth(), getHeight());
                break;
            case 3:
                bitmap = SvgImageView.renderSvgToBitmap(context, getWidth(), getHeight(), shapeResId);
                break;
        }
        return bitmap;
    }
}
