/*
 * Static helpers that restyle the status bar of an activity's window. Each one first drops
 * FLAG_TRANSLUCENT_STATUS and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, without which
 * setStatusBarColor has no effect, and then sets the colour. setLightIcons switches only the
 * dark-icon flag and keeps the decor view's other system UI flags.
 */
package com.prirarix.baselib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling. "Light" means a light bar with dark icons, which needs Android 6.0; below
 * that the icons stay white.
 */
public final class StatusBarUtil {
    /**
     * Alpha of the dark veil that setTranslucent lays over the content.
     */
    private static final int TRANSLUCENT_ALPHA = 112;

    private StatusBarUtil() {
    }

    /**
     * Light mode: a white bar with dark icons. With light false the icons turn white again.
     */
    public static void setLightMode(Activity activity, boolean light) {
        // Below 6.0 the call does nothing at all, not even setting the bar colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // With light false the bar colour is left as it was; only the icons change.
        if (light) {
            window.setStatusBarColor(Color.WHITE);
        }
        setLightIcons(window, light);
    }

    /**
     * Colours the bar, darkened by alpha (0 keeps the colour, 255 gives black).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    /**
     * Lets the content run under the bar, which is fully transparent; light asks for dark icons.
     */
    public static void setStatusBar(Activity activity, boolean light) {
        drawUnderStatusBar(activity, Color.TRANSPARENT, light);
    }

    /**
     * Lets the content run under the bar, which keeps a dark translucent veil so that white
     * icons stay readable; light asks for dark icons.
     */
    public static void setTranslucent(Activity activity, boolean light) {
        drawUnderStatusBar(activity, Color.argb(TRANSLUCENT_ALPHA, 0, 0, 0), light);
    }

    private static void drawUnderStatusBar(Activity activity, int barColor, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets the content lay out under the bar, and LAYOUT_STABLE keeps the
        // insets fixed when system bars show or hide; these flags are only added here, and no
        // method of this class removes them.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(barColor);
        // From 5.0 up to 6.0 light is ignored and the icons stay white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightIcons(window, light);
        }
    }

    private static void setLightIcons(Window window, boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static int darken(int color, int alpha) {
        float keep = 1 - alpha / 255f;
        // Each channel is scaled by 1 - alpha / 255 and rounded: with alpha 112, red 200 becomes
        // (int)(200 * 0.561 + 0.5) = 112; the input's own alpha is dropped, since Color.rgb
        // returns an opaque colour.
        int red = (int) (Color.red(color) * keep + 0.5);
        int green = (int) (Color.green(color) * keep + 0.5);
        int blue = (int) (Color.blue(color) * keep + 0.5);
        return Color.rgb(red, green, blue);
    }
}
