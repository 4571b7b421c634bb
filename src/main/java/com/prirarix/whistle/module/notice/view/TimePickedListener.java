package com.prirarix.whistle.module.notice.view;

import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.widget.timeselector.TimeSelector;

/**
 * Puts the picked time into the view it was picked for. The send time (hasNoTime, as
 * showOrderTimePicker passes it) shows the timed-send page; the activity time shows its clear
 * button.
 */
final class TimePickedListener implements TimeSelector.OnTimeSelectListener {
    final NoticePublishActivity activity;
    final TextView view;
    final boolean hasNoTime;

    TimePickedListener(NoticePublishActivity activity, TextView view, boolean hasNoTime) {
        this.activity = activity;
        this.view = view;
        this.hasNoTime = hasNoTime;
    }

    @Override
    public final void onConfirm(String time) {
        view.setText(time);
        if (hasNoTime) {
            activity.scheduledTime = time;
            activity.showTimeAttachment();
        } else {
            activity.activityTimeClean.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelling keeps the time shown before.
     */
    @Override
    public final void onCancel() {
    }
}
