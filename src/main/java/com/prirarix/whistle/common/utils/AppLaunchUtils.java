/*
 * Opening an app from card management goes straight to CardPageUtils, which starts that app's
 * detail page with the given sort position.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import com.prirarix.whistle.common.entity.AppBean;

/**
 * Opens an app found while managing cards: its card page.
 */
public final class AppLaunchUtils {

    private AppLaunchUtils() {
    }

    public static void openApp(Context context, AppBean app, int sort) {
        CardPageUtils.openCardPage(context, app, sort);
    }
}
