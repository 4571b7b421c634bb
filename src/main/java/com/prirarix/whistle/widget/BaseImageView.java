/*
 * Draws the drawable into an offscreen bitmap of the view's size, stamps the subclass's mask over
 * it with DST_IN, then paints the result. The mask and the masked bitmap are both reused across
 * draws until invalidate drops them. The masked bitmap is held only weakly, so if it is collected
 * the next draw rebuilds it.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * ImageView that shows its drawable cut to a shape: the opaque part of the mask from getBitmap
 * keeps the image, the rest is cleared. The masked image is kept until the view is invalidated.
 */
public abstract class BaseImageView extends ImageView {
    /**
     * DST_IN keeps the drawn image only where the mask has alpha and scales it by that alpha, so
     * anti-aliased mask edges become soft image edges.
     */
    private static final Xfermode MASK_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    protected Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap maskBitmap;
    private WeakReference<Bitmap> maskedBitmap;

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The mask for the current size.
     */
    public abstract Bitmap getBitmap();

    @Override
    public void invalidate() {
        // Every invalidation discards both caches, so the next onDraw rebuilds them at the current
        // size and with the current drawable.
        maskedBitmap = null;
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // createBitmap rejects a zero size, so before layout the plain ImageView drawing is used
        // instead.
        if (isInEditMode() || getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = maskedBitmap != null ? maskedBitmap.get() : null;
        if (bitmap == null || bitmap.isRecycled()) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            // The drawable is stretched over the whole view, the same area the mask covers.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(bitmapCanvas);
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                maskBitmap = getBitmap();
            }
            // When getBitmap gives null the image is shown without a mask.
            if (maskBitmap != null) {
                paint.setXfermode(MASK_MODE);
                bitmapCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                // Cleared so the final drawBitmap below composites normally onto the view's
                // canvas.
                paint.setXfermode(null);
            }
            maskedBitmap = new WeakReference<Bitmap>(bitmap);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
