/*
 * On each click that ThrottleClickListener passes to onContinuousClick, hands the context and app
 * fixed at construction to AppOpenHelper.openApp. openApp chooses how to open the app and reports
 * the opening.
 */
package com.prirarix.whistle.common.listener;

import android.content.Context;
import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.common.entity.AppBean;

/**
 * Opens the app when its icon is tapped.
 */
public class AppClickListener extends ThrottleClickListener {
    protected final Context context;
    protected final AppBean app;

    public AppClickListener(Context context, AppBean app) {
        this.context = context;
        this.app = app;
    }

    @Override
    public void onContinuousClick(View v) {
        AppOpenHelper.openApp(context, app);
    }
}
