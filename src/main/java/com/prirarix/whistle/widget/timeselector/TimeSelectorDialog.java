/*
 * Shows the selector from the constructor and forwards its confirm and cancel results to up to two
 * listeners.
 */
package com.prirarix.whistle.widget.timeselector;

import android.content.Context;

import com.prirarix.baselib.widget.timeselector.TimeSelector;

/**
 * Opens the date and time selector at once, titled with titleId. The chosen "yyyy-MM-dd HH:mm"
 * goes to the listener set after construction, in either field. The selector offers times from
 * now on, so the text shown so far does not preset it.
 */
public class TimeSelectorDialog implements TimeSelector.OnTimeSelectListener {
    /**
     * Both fields are public and are read only when a result arrives. A null field is skipped, and
     * when both are set they are called in declaration order.
     */
    public TimeSelector.OnTimeSelectListener timeSelectListener;
    public TimeSelector.OnTimeSelectListener timeSelectedListener;

    public TimeSelectorDialog(Context context, String currentTime, int titleId) {
        // The dialog opens before the constructor returns, with this object as its listener.
        new TimeSelector(context, context.getString(titleId), this).show2();
    }

    @Override
    public void onConfirm(String time) {
        if (timeSelectListener != null) {
            timeSelectListener.onConfirm(time);
        }
        if (timeSelectedListener != null) {
            timeSelectedListener.onConfirm(time);
        }
    }

    @Override
    public void onCancel() {
        if (timeSelectListener != null) {
            timeSelectListener.onCancel();
        }
        if (timeSelectedListener != null) {
            timeSelectedListener.onCancel();
        }
    }
}
