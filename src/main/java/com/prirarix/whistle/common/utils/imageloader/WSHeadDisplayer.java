/*
 * Universal Image Loader calls display with each decoded bitmap. process returns the bitmap
 * untouched when no corners, size or greying apply; otherwise it draws it through a bitmap shader
 * into a new bitmap that is rounded, and scaled or grey as set. The public fields are read on
 * every display, so they can change between loads.
 */
package com.prirarix.whistle.common.utils.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a head image with rounded corners, scaled to the display size when one is set, and in
 * grey while the user is offline (presence false).
 */
public class WSHeadDisplayer implements BitmapDisplayer {
    public boolean presence = true;
    public int cornerRadius;
    public int displayWidth;
    public int displayHeight;
    /** The tag of the view the image is shown in. */
    public String imageTag;

    public WSHeadDisplayer() {
    }

    WSHeadDisplayer(byte unused) {
    }

    public WSHeadDisplayer(boolean presence, int cornerRadius) {
        this.presence = presence;
        this.cornerRadius = cornerRadius;
    }

    public WSHeadDisplayer(boolean presence, int cornerRadius, int displayWidth, int displayHeight) {
        this(presence, cornerRadius);
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(process(bitmap));
    }

    private Bitmap process(Bitmap source) {
        // The source is returned as it is when there are no corners, the user is present and no
        // display width is set.
        if (cornerRadius <= 0 && presence && displayWidth <= 0) {
            return source;
        }
        // Each side falls back to the source's size; for example, displayWidth 96 with height 0 on
        // a 200x200 source gives 96x200.
        int width = displayWidth > 0 ? displayWidth : source.getWidth();
        int height = displayHeight > 0 ? displayHeight : source.getHeight();
        // Scaling is skipped when the size already matches; filtering is on so scaled images come
        // out smoother.
        Bitmap scaled = width == source.getWidth() && height == source.getHeight() ? source
                : Bitmap.createScaledBitmap(source, width, height, true);
        // ARGB_8888 keeps the corners outside the rounded rect transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        if (!presence) {
            ColorMatrix gray = new ColorMatrix();
            // Saturation 0 turns each colour into its grey value.
            gray.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(gray));
        }
        // With radius 0 this draws a plain rect, which still applies the scaling and the grey
        // filter.
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return output;
    }
}
