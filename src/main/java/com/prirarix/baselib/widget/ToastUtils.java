/*
 * Static forwarders to CustomToast.makeText. The make and from methods return the toast without
 * showing it, while the show methods make a Toast.LENGTH_SHORT toast and show it. The make, from
 * and makeGlobalText variants differ only in name, since each text or resource variant calls the
 * same CustomToast method.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short names for the shared {@link CustomToast}: the make/from methods return it for show(),
 * the show methods show it at once.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        return CustomToast.makeText(context, resId, duration);
    }

    public static CustomToast makeText(CharSequence text, int duration) {
        return CustomToast.makeText(text, duration);
    }

    public static CustomToast fromRes(Context context, int resId, int duration) {
        return CustomToast.makeText(context, resId, duration);
    }

    public static CustomToast fromText(CharSequence text, int duration) {
        return CustomToast.makeText(text, duration);
    }

    /**
     * The shared toast lives on the application context, so it shows over any screen.
     */
    public static CustomToast makeGlobalText(CharSequence text, int duration) {
        return CustomToast.makeText(text, duration);
    }

    /**
     * The duration is fixed to LENGTH_SHORT; makeText gives a choice of duration.
     */
    public static void show(String text) {
        CustomToast.makeText(text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        CustomToast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
