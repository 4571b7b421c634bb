/*
 * Copies the description confirmed in the time selector into the activity time field; cancelling
 * leaves the field unchanged.
 */
package com.prirarix.whistle.module.notice.view;

import com.prirarix.baselib.widget.timeselector.TimeSelector;

final class TimeSelectListener implements TimeSelector.OnTimeSelectListener {
    final NoticePublishActivity activity;

    TimeSelectListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm(String timeDesc) {
        // SaveNoticeTask later parses this text with dateTimeFormat. If the format does not match,
        // that save logs the error and leaves the time unset.
        this.activity.activityTimeText.setText(timeDesc);
    }

    @Override
    public final void onCancel() {
    }
}
