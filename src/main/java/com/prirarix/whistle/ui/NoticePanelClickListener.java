/*
 * Launches the notice detail for one fixed notice, which is captured when the listener is built.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

/**
 * Opens a collected notice; the detail knows it came from the collection.
 */
final class NoticePanelClickListener implements View.OnClickListener {
    final CollectedNoticesActivity activity;
    final NoticeBean notice;

    NoticePanelClickListener(CollectedNoticesActivity activity, NoticeBean notice) {
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    public void onClick(View v) {
        // Records this notice on the activity as the current notice before the detail starts.
        activity.notice = notice;
        Intent intent = new Intent(activity, NoticeDetailActivity.class);
        // The notice travels as Gson JSON under "message", the same key ItemClickListener uses for
        // app messages.
        intent.putExtra("message", WhistleUtils.gson.toJson(notice));
        intent.putExtra("from_collect_list", true);
        activity.startActivity(intent);
    }
}
