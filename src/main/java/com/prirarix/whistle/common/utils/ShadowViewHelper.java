/*
 * The constructor does all the work at once: it switches the view to software rendering, adds the
 * shadow radius to its padding on every side, and wraps the current background in a
 * ShadowDrawable. The drawable shares the same ShadowProperty. The inset is read again at each
 * draw, but the padding and the paint's shadow layer keep the values present at construction.
 */
package com.prirarix.whistle.common.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a drop shadow behind a view: the view gets a background that paints its bounds, inset by
 * the shadow radius, with a blurred shadow around them, and padding so its content stays inside.
 */
public final class ShadowViewHelper {
    private final ShadowProperty property;
    private final View view;

    public ShadowViewHelper(ShadowProperty property, View view) {
        this.property = property;
        this.view = view;
        int radius = property.shadowRadius;
        // Paint shadow layers on shapes other than text need software rendering on many Android
        // versions, so the view's layer is forced to software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Adds the radius to the existing padding so content sits inside the inset rect; for
        // example, padding 8 with radius 6 becomes 14 on each side.
        view.setPadding(view.getPaddingLeft() + radius, view.getPaddingTop() + radius,
                view.getPaddingRight() + radius, view.getPaddingBottom() + radius);
        // The old background, which may be null, is kept and later drawn inside the shadowed rect.
        view.setBackgroundDrawable(new ShadowDrawable(view.getBackground()));
    }

    private final class ShadowDrawable extends Drawable {
        private final Drawable content;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ShadowDrawable(Drawable content) {
            this.content = content;
            paint.setColor(0x00000000);
            // The shadow layer is fixed here with the radius and colour present at construction,
            // centred with no x or y offset.
            paint.setShadowLayer(property.shadowRadius, 0, 0, property.shadowColor);
        }

        @Override
        public void draw(Canvas canvas) {
            int radius = property.shadowRadius;
            RectF rect = new RectF(getBounds());
            // Leaves room for the blur: bounds of 100x60 with radius 6 give a rect from 6,6 to
            // 94,54.
            rect.inset(radius, radius);
            // The rect is filled opaque white so the paint casts its shadow around it; the content
            // is drawn on top.
            paint.setColor(0xffffffff);
            canvas.drawRect(rect, paint);
            if (content != null) {
                // The content is fitted to the inset rect, and the float edges are cut down to
                // ints.
                content.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                content.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because outside the rect only the blurred shadow is drawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
