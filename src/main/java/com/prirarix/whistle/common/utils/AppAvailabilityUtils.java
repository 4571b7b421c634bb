/*
 * Groups the app-unavailable dialog, keyword highlighting, size conversions and view height
 * animations. The dialog methods all end in showAppUnavailableDialog. The size helpers pass
 * through to DensityUtils or read the platform's status bar resource. expandView and collapseView
 * share animateHeight, which drives the layout height in pixels.
 */
package com.prirarix.whistle.common.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prirarix.baselib.widget.AnanProgressBar;
import com.prirarix.whistle.R;

import java.util.Locale;

/**
 * Screen helpers used around the app lists and notices, and the dialog shown when the server
 * answers that an app is no longer available (status 60082): after it, the screens drop the app.
 */
public final class AppAvailabilityUtils {

    private AppAvailabilityUtils() {
    }

    /**
     * Tells the user the app is unavailable; the screens are told to drop it ("data": its id),
     * and the listener runs when the dialog is closed.
     */
    public static void showAppUnavailableDialog(Context context, String appId, View.OnClickListener listener) {
        // The broadcast goes out before the dialog shows, so screens drop the app whether or not
        // the user closes it.
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_app_disable", appId);
        WhistleUtils.showSingleButtonDialog(context, context.getString(R.string.hint), "该应用已停用",
                context.getString(R.string.ok), false, listener);
    }

    /**
     * Same as showAppUnavailableDialog, as are the next two methods.
     */
    public static void showUnavailableDialog(Context context, String appId, View.OnClickListener listener) {
        showAppUnavailableDialog(context, appId, listener);
    }

    public static void handleAppUnavailable(Context context, String appId, View.OnClickListener listener) {
        showAppUnavailableDialog(context, appId, listener);
    }

    public static void showAppChangedDialog(Context context, String appId, View.OnClickListener listener) {
        showAppUnavailableDialog(context, appId, listener);
    }

    /**
     * The text with each occurrence of the keyword (case ignored) in the theme colour.
     */
    public static CharSequence highlightKeyword(Context context, String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        // An empty keyword gives the text with no spans; a null text gives an empty string.
        if (!TextUtils.isEmpty(keyword)) {
            int color = context.getResources().getColor(R.color.app_theme_color);
            String lower = text.toLowerCase(Locale.getDefault());
            String key = keyword.toLowerCase(Locale.getDefault());
            int start = lower.indexOf(key);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so matches don't overlap. Keyword "ab" in
                // "Abxab" colours 0-2 and 3-5, and "aa" in "aaa" colours only 0-2.
                start = lower.indexOf(key, start + key.length());
            }
        }
        return spannable;
    }

    public static CharSequence highlight(Context context, String text, String keyword) {
        return highlightKeyword(context, text, keyword);
    }

    public static AnanProgressBar createFooterProgressBar(Activity activity) {
        return new AnanProgressBar(activity);
    }

    public static int dp2px(int dp, Context context) {
        return DensityUtils.dip2px(context, dp);
    }

    public static int dpToPx(float dp, Context context) {
        return DensityUtils.dip2px(context, dp);
    }

    public static Point getScreenSize(Context context) {
        return DensityUtils.getScreenSize(context);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setFullScreen(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows the view and grows it to the given height.
     */
    public static void expandView(final View view, int height) {
        // Setting the height to 0 before showing stops the view appearing at full size for a frame
        // before the animation starts. The height is in pixels.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, height, false);
    }

    /**
     * Shrinks the view to nothing, then hides it.
     */
    public static void collapseView(View view) {
        // Starts from the current measured height, so a view not yet laid out, with height 0, just
        // hides at the end.
        animateHeight(view, view.getHeight(), 0, true);
    }

    private static void animateHeight(final View view, int from, int to, final boolean hideAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // Runs for 200 ms; each frame sets the layout height and asks for a new layout.
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = value;
                view.requestLayout();
                // Hiding waits for the final frame, so the view stays visible, shrinking, until
                // the height reaches the end value.
                if (hideAtEnd && animation.getAnimatedFraction() >= 1f) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
