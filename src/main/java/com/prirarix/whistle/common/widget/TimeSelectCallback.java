/*
 * Writes the time the picker reports into a text view and stores the same text on
 * NoticePublishActivity as scheduledTime.
 */
package com.prirarix.whistle.common.widget;

import android.widget.TextView;

import com.prirarix.baselib.widget.timeselector.TimePickerView;

public final class TimeSelectCallback implements TimePickerView.OnTimeSelectedListener {
    final NoticePublishOptions options;
    final TextView textView;

    public TimeSelectCallback(NoticePublishOptions options, TextView textView) {
        this.options = options;
        this.textView = textView;
    }

    @Override
    public final void onTimeSelected(String timeText) {
        this.textView.setText(timeText);
        // ToggleAnimationListener clears this back to an empty string when scheduling is turned
        // off.
        this.options.activity.scheduledTime = timeText;
    }
}
