/*
 * Click listener bound to one collected notice. It records that notice on the fragment, then opens
 * NoticeDetailActivity with the notice as Gson JSON and a from_collect_list flag.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

/**
 * Opens a collected notice; the detail knows it came from the collection.
 */
final class OpenCollectedNoticeListener implements View.OnClickListener {
    final MyCollectedNoticeFragment fragment;
    final NoticeBean notice;

    OpenCollectedNoticeListener(MyCollectedNoticeFragment fragment, NoticeBean notice) {
        this.fragment = fragment;
        this.notice = notice;
    }

    @Override
    public void onClick(View v) {
        // Set before the detail starts, so the fragment holds the notice that was opened last.
        fragment.notice = notice;
        Intent intent = new Intent(fragment.context, NoticeDetailActivity.class);
        intent.putExtra("message", WhistleUtils.gson.toJson(notice));
        intent.putExtra("from_collect_list", true);
        fragment.startActivity(intent);
    }
}
