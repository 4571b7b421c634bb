/*
 * Launches the notice editor with no extras. Whether the button is visible is set by
 * NoticeAuthorityReceiver.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

/**
 * "Publish notice" opens the notice editor.
 */
final class PublishNoticeClickListener implements View.OnClickListener {
    final MyNoticeActivity activity;

    PublishNoticeClickListener(MyNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, NoticePublishActivity.class));
    }
}
