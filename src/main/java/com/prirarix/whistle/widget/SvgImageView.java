/*
 * An image view that reads an SVG raw resource id from its attributes. Each time getBitmap is
 * called, it renders that resource into a new bitmap the size of the view, or a solid black
 * rectangle when no resource id is set.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prirarix.whistle.R;

public class SvgImageView extends BaseImageView {
	private int resourceId;
    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);
        // Index 1 of the CustomShapeImageView attributes; it is 0 when absent, which selects the
        // black fill in renderSvgToBitmap.
        resourceId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
    }

    public static Bitmap renderSvgToBitmap(Context context, int width, int height, int resourceId) {
        // Width and height must both be positive, since Bitmap.createBitmap rejects zero or
        // negative sizes.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        if (resourceId > 0) {
            canvas.drawPicture(com.prirarix.whistle.widget.svgandroid.SVGParser.getSVGFromInputStream(
                    context.getResources().openRawResource(resourceId), 0, 0, width, height).getPicture());
        } else {
            canvas.drawRect(new RectF(0, 0, width, height), paint);
        }
        return bmp;
    }

    @Override
    public final Bitmap getBitmap() {
        // Uses the view's current size, so it needs layout to have given the view a nonzero size
        // first; each call renders a new bitmap.
        return renderSvgToBitmap(context, getWidth(), getHeight(), resourceId);
    }
}
