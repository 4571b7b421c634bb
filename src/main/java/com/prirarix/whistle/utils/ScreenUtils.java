/*
 * Reads the context's DisplayMetrics to convert dp to pixels and to give the display size in
 * pixels.
 */
package com.prirarix.whistle.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static float dipToPx(int dip, Context context) {
        // No rounding is done: 3 dip at density 2.75 gives 8.25 px, and callers cast or round as
        // they need.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    /** The screen in pixels: x the width, y the height. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
