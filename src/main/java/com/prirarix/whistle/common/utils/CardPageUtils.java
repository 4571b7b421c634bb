/*
 * Starts AppDetailActivity for an AppBean, passing the app's id, name and new flag as extras
 * together with the requested sort position.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.content.Intent;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.module.appcenter.view.AppDetailActivity;

/**
 * Opens the detail page of a card's app; a card added there goes to position sort.
 */
public final class CardPageUtils {

    private CardPageUtils() {
    }

    public static void openCardPage(Context context, AppBean app, int sort) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("app_id", app.getApp_id());
        intent.putExtra("app_name", app.getApp_name());
        intent.putExtra("app_is_new", app.isNewApp());
        // sort is passed through unchanged; AppLaunchUtils.openApp forwards its own value here.
        intent.putExtra("sort", sort);
        context.startActivity(intent);
    }
}
