/*
 * Turns a tapped list row into a launch of the message detail, with the message carried as JSON.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.appmsg.view.AppMessageDetailActivity;

/**
 * Opens the tapped message. Opened from one app's history, the detail has no way back into it.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    final AppMessageListActivity activity;

    ItemClickListener(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not notices do nothing, including positions such as headers or footers
        // whose item is null.
        if (!(item instanceof NoticeBean)) {
            return;
        }
        Intent intent = new Intent(activity, AppMessageDetailActivity.class);
        // The detail receives the notice serialized with the shared Gson instance.
        intent.putExtra("message", WhistleUtils.gson.toJson(item));
        // The list's hasAppInfo flag becomes the "fromHistory" extra.
        intent.putExtra("fromHistory", activity.hasAppInfo);
        activity.startActivity(intent);
    }
}
