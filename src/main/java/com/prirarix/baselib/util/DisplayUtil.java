/*
 * Static helpers that turn dp values into pixels using the display density, read screen and
 * status-bar sizes, change the activity window, and build background drawables. Every rounded or
 * state drawable is built by createRoundedDrawable, which calls convertDpToPx with the application
 * context, so corner radii are given in dp. themeColor is read once, when the class loads, so the
 * application instance must exist by then.
 */
package com.prirarix.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.R;

public final class DisplayUtil {
    @SuppressWarnings("deprecation")
    public static int themeColor = BaseApplication.getInstance().getResources().getColor(R.color.app_theme_color);

    public static int dpToPx(Context context, float s) {
        return convertDpToPx(s, context);
    }

    public static int convertDpToPx(float value, Context context) {
        float density = (float) context.getResources().getDisplayMetrics().densityDpi;
        // Scales by densityDpi / 160 and truncates toward zero. At 480 dpi, 10 dp gives 480 / 160
        // * 10 = 30 px. At 240 dpi, 1.5 dp gives 2.25, which is cut to 2.
        return (int) (density / 160.0F * value);
    }

    public static Point getScreenSize(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills the metrics from the default display of the activity's window manager. Only the
        // pixel width and height are copied into the returned Point.
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Point p = new Point();
        p.y = outMetrics.heightPixels;
        p.x = outMetrics.widthPixels;
        return p;
    }

    public static int[] getScreenSizePixels(Context context) {
        // Returns {width, height} in that order, read from the context's resource metrics.
        return new int[] {context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels};
    }

    public static int getStatusBarHeight(Context activity) {
        int result = 0;
        // Looks up the platform dimension by name. getIdentifier returns 0 when the name is not
        // found, and the method then returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setTransparentStatusBar(Activity activity) {
        // Below API 23 the method does nothing. From 23 on, it clears one window flag, sets the
        // system UI visibility, adds another flag and sets both bar colours.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = activity.getWindow();
            window.clearFlags(67108864);
            window.getDecorView().setSystemUiVisibility(1280);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(0);
            window.setNavigationBarColor(-16777216);
        }
    }

    public static View getContentView(Activity context) {
        return context.findViewById(android.R.id.content);
    }

    public static void setTileBackground(View view) {
        Drawable d = view.getBackground();
        // Only bitmap backgrounds are tiled. mutate() gives the drawable its own state, so the
        // tile mode is not shared with other drawables loaded from the same resource.
        if (d != null && d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            bd.mutate();
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public static GradientDrawable createRoundedDrawable(int color, int dis, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // dis is in dp and is converted with the application context, so the radius follows the
        // device density.
        drawable.setCornerRadius(convertDpToPx(dis, BaseApplication.getInstance()));
        drawable.setColor(color);
        // alpha uses the 0–255 scale of Drawable.setAlpha.
        drawable.setAlpha(alpha);
        return drawable;
    }

    public static GradientDrawable createDefaultRoundedDrawable() {
        return createRoundedDrawable(themeColor, 14, 26);
    }

    public static Drawable createStateDrawable(int normalcolor, int presscolor, int disablecolor) {
        GradientDrawable drawable = createRoundedDrawable(normalcolor, 9, 26);
        GradientDrawable pressed = createRoundedDrawable(presscolor, 9, 26);
        GradientDrawable disable = createRoundedDrawable(disablecolor, 9, 26);
        StateListDrawable sd = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches. A disabled view therefore shows
        // disable even while pressed, and the empty state set must come last as the fallback.
        sd.addState(new int[] {-android.R.attr.state_enabled}, disable);
        sd.addState(new int[] {android.R.attr.state_pressed}, pressed);
        sd.addState(new int[0], drawable);
        return sd;
    }

    public static Drawable createCheckedDrawable(Drawable normal, Drawable checked) {
        StateListDrawable s = new StateListDrawable();
        // The checked entry comes before the empty fallback; swapping them would make normal match
        // every state.
        s.addState(new int[] {android.R.attr.state_checked}, checked);
        s.addState(new int[0], normal);
        return s;
    }
}
