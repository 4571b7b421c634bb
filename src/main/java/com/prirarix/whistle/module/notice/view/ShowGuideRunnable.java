package com.prirarix.whistle.module.notice.view;

import android.content.Intent;

import com.prirarix.whistle.db.GuideFlags;
import com.prirarix.whistle.ui.NoticeSendGuideActivity;

/**
 * Shows the notice-sending guide over the editor, once: the flag is cleared as it opens.
 */
final class ShowGuideRunnable implements Runnable {
    final NoticePublishActivity activity;

    ShowGuideRunnable(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        GuideFlags.setEnabled("needSendNoticeGuide", false);
        activity.startActivity(new Intent(activity, NoticeSendGuideActivity.class));
    }
}
