/*
 * Click listener bound to one received notice; it opens NoticeDetailActivity with the notice as
 * Gson JSON under message.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

/**
 * Opens a received notice.
 */
final class OpenReceivedNoticeListener implements View.OnClickListener {
    final MyReceivedNoticeFragment fragment;
    /**
     * Fixed at construction, so each row needs its own listener instance.
     */
    final NoticeBean notice;

    OpenReceivedNoticeListener(MyReceivedNoticeFragment fragment, NoticeBean notice) {
        this.fragment = fragment;
        this.notice = notice;
    }

    @Override
    public void onClick(View v) {
        // Unlike the collected-notice listener, this leaves the fragment's own state unchanged.
        Intent intent = new Intent(fragment.context, NoticeDetailActivity.class);
        intent.putExtra("message", WhistleUtils.gson.toJson(notice));
        fragment.startActivity(intent);
    }
}
