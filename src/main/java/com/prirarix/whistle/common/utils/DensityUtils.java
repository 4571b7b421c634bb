/*
 * Converts dp to pixels by multiplying by the display density and rounding; the other names only
 * reorder arguments and delegate to dip2px(Context, float). The screen size comes either from the
 * application's display metrics or from the default display of the given context's WindowManager.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * dp to pixel conversion (under several names and argument orders) and the screen size.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp, Context context) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(float dp, Context context) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(float dp, Context context) {
        return dip2px(context, dp);
    }

    /**
     * @return width and height of the screen in pixels
     */
    public static int[] getScreenSize() {
        // Reads the application context's metrics, so no Context argument is needed.
        DisplayMetrics metrics = WhistleApplication.getInstance().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}
