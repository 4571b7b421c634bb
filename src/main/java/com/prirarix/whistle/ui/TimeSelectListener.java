/*
 * One listener is made per time field. The picker's confirmed string is written into that field as
 * given.
 */
package com.prirarix.whistle.ui;

import android.widget.TextView;

import com.prirarix.baselib.widget.timeselector.TimeSelector;

/**
 * The picked time goes into the field the picker was opened from; cancelling keeps its time.
 */
final class TimeSelectListener implements TimeSelector.OnTimeSelectListener {
    final AddAgendaActivity activity;
    final TextView timeView;

    TimeSelectListener(AddAgendaActivity activity, TextView timeView) {
        this.activity = activity;
        this.timeView = timeView;
    }

    @Override
    public void onConfirm(String time) {
        // The string is shown unchanged, in the format the picker produces.
        timeView.setText(time);
    }

    @Override
    public void onCancel() {
    }
}
