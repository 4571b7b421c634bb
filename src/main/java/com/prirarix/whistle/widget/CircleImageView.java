/*
 * Gives BaseImageView its mask: an anti-aliased black oval that spans the whole view. The oval is
 * built anew at the view's current size each time it is asked for.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image view cut to the oval that fills the view; a circle when the view is square.
 */
public class CircleImageView extends BaseImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final Bitmap getBitmap() {
        // BaseImageView asks for this only when its mask is missing or recycled, so after a resize
        // the new oval appears only once the view has been invalidated.
        return createCircleBitmap(getWidth(), getHeight());
    }

    /**
     * A black oval on transparent, width by height; both must be above zero.
     */
    public static Bitmap createCircleBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The oval touches all four edges: a 100 by 60 view gets an ellipse 100 wide and 60 tall,
        // and only its inside keeps the image.
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        return bitmap;
    }
}
