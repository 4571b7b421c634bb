/*
 * Static helpers that create CustomToast instances from a string resource or from plain text. The
 * make methods return the toast unshown so the caller can show it; show builds and displays a
 * short toast in one call.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.widget.Toast;

import com.prirarix.baselib.widget.CustomToast;

/**
 * The app's toasts, shown in the CustomToast style.
 */
public final class WhistleToast {

    /**
     * Private constructor, since the class has only static methods.
     */
    private WhistleToast() {
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        return CustomToast.makeText(context.getString(resId), duration);
    }

    public static CustomToast makeTextFromString(String text, int duration) {
        return CustomToast.makeText(text, duration);
    }

    public static void show(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
