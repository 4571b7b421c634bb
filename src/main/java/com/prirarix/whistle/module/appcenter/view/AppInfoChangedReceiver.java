/*
 * Applies an updated AppBean from the "data" extra to the matching row of the followed-apps list
 * and redraws the list. Rows are matched by app_id, so an app that is not in the list leaves the
 * list unchanged.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirarix.whistle.common.entity.AppBean;

import java.util.Map;

/**
 * An app's name, icon or description changed: its row, if listed, shows the new ones.
 */
final class AppInfoChangedReceiver extends BroadcastReceiver {
    final MyAppListActivity activity;

    AppInfoChangedReceiver(MyAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppBean bean = (AppBean) intent.getSerializableExtra("data");
        // Without the extra there is no app_id to match, so the broadcast is dropped.
        if (bean == null) {
            return;
        }
        Map<String, Object> item = MyAppListActivity.findAppItem(activity, bean.getApp_id());
        if (item != null) {
            MyAppListActivity.updateAppItem(activity, item, bean);
            activity.appAdapter.notifyDataSetChanged();
        }
    }
}
