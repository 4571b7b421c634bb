/*
 * Item click listener on MyAppListActivity's list that starts AppDetailActivity for the app in the
 * tapped row.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A tapped row opens the detail of its app.
 */
final class SubscriptionItemClickListener implements AdapterView.OnItemClickListener {
    final MyAppListActivity activity;

    SubscriptionItemClickListener(MyAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header rows shift positions, so the row is taken from the list itself.
        Object item = parent.getItemAtPosition(position);
        // Anything that is not a row map, null included, is ignored.
        if (item instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) item;
            Intent intent = new Intent(activity, AppDetailActivity.class);
            // appId and appName are keys that createAppItem writes. AppInfoFragment reads the
            // app_id extra to fetch the detail.
            intent.putExtra("app_id", (String) map.get("appId"));
            intent.putExtra("app_name", (String) map.get("appName"));
            activity.startActivity(intent);
        }
    }
}
