/*
 * Item listener for the more popup. It dismisses the popup and starts AppMessageListActivity.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.whistle.ui.AppMessageListActivity;

/**
 * "History" in the more popup: lists the earlier messages of the same app.
 */
final class PopupHistoryListener implements View.OnClickListener {
    final AppMessageDetailActivity activity;
    final PopupWindow popupWindow;

    PopupHistoryListener(AppMessageDetailActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        popupWindow.dismiss();
        Intent intent = new Intent(activity, AppMessageListActivity.class);
        // The activity's appBean is put under the "app" extra with no null check, so a null bean
        // is passed on as it is.
        intent.putExtra("app", activity.appBean);
        activity.startActivity(intent);
    }
}
