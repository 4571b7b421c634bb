/*
 * Each row gets its own listener holding that row's reminder time.
 */
package com.prirarix.whistle.ui;

import android.view.View;

import com.prirarix.whistle.ui.AgendaRemindTimeActivity.ReminderTime;

/**
 * Tapping a row returns that reminder time and closes the list.
 */
final class RemindTimeClickListener implements View.OnClickListener {
    final AgendaRemindTimeActivity activity;
    final ReminderTime reminder;

    RemindTimeClickListener(AgendaRemindTimeActivity activity, ReminderTime reminder) {
        this.activity = activity;
        this.reminder = reminder;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finish, because a result set after finishing is not delivered
        // to the caller.
        AgendaRemindTimeActivity.setReminderResult(activity, reminder);
        activity.finish();
    }
}
