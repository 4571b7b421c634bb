package com.prirarix.whistle.module.notice.view;

import android.view.View;

import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.utils.DelayClickListener;

/**
 * Toolbar "timed send": opens the picker for the send time.
 */
final class TimeClickListener extends DelayClickListener {
    final NoticePublishActivity activity;

    TimeClickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDelayedClick(View v) {
        WhistleUtils.hideSoftInput(activity);
        NoticePublishActivity.showOrderTimePicker(activity, activity.timeAttachmentHelper.contentText);
    }
}
