/*
 * Item listener for the more popup. It dismisses the popup before doing anything else.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * "Enter app" in the more popup: opens the app that sent the message.
 */
final class PopupEnterAppListener implements View.OnClickListener {
    final AppMessageDetailActivity activity;
    final PopupWindow popupWindow;

    PopupEnterAppListener(AppMessageDetailActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        popupWindow.dismiss();
        // When appBean is null, the tap only closes the popup. Otherwise the app's click listener
        // from WhistleUtils is built and invoked directly with the tapped view.
        if (activity.appBean != null) {
            WhistleUtils.createAppClickListener(activity, activity.appBean).onClick(v);
        }
    }
}
