/*
 * Uses the same dp conversion as DensityUtils: density times dp, rounded by adding 0.5 and
 * truncating. dp2px and dpToPx are aliases, and the screen size is read from the application's
 * resources.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * dp to pixel conversion and the screen size, from the display metrics.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dip2px(Context context, float dp) {
        // Example: 16 dp at density 1.5 gives 24 + 0.5, which the cast truncates to 24 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * @return width and height of the screen in pixels
     */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = WhistleApplication.getInstance().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
