/*
 * Makes a blurred, downscaled copy of a bitmap and never changes the source. blur shrinks the
 * source to a quarter of its size, runs boxBlur three times in each direction over the pixel
 * array, and returns a new bitmap at the small size.
 */
package com.prirarix.whistle.common.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap (box blur, applied three times), for frosted backgrounds behind popups.
 */
public final class ImageBlurUtils {
    /**
     * Half-width of the averaging window, so each output pixel averages up to 17 pixels along one
     * line.
     */
    private static final int RADIUS = 8;

    private ImageBlurUtils() {
    }

    public static Bitmap blur(Bitmap source) {
        if (source == null) {
            return null;
        }
        // Shrinking first cuts the work sixteenfold and adds blur: 1080x1920 becomes 270x480.
        // Math.max keeps each side at least one pixel for sources under four pixels wide.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 4),
                Math.max(1, source.getHeight() / 4), true);
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // Alternating horizontal and vertical passes three times approximates a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, w, h, true);
            pixels = boxBlur(pixels, w, h, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int[] boxBlur(int[] in, int w, int h, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, and n counts only the pixels inside it, so
                // at i = 0 the average covers pixels 0 to 8 with n = 9.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps an opaque alpha of 255 from being read as negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
