package com.prirarix.whistle.module.notice.view;

import android.view.View;
import android.widget.TextView;

/**
 * A tap on the timed-send page's time opens the picker to change it.
 */
final class TimeTextClickListener implements View.OnClickListener {
    final NoticePublishActivity activity;

    TimeTextClickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NoticePublishActivity.showOrderTimePicker(activity, (TextView) v);
    }
}
