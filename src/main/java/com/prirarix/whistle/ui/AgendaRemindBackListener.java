/*
 * Click handler bound to one AgendaRemindTimeActivity: any click sets RESULT_CANCELED with no data
 * intent, then finishes that activity.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.view.View;

/**
 * Back without a choice: the caller keeps its reminder time.
 */
final class AgendaRemindBackListener implements View.OnClickListener {
    final AgendaRemindTimeActivity activity;

    AgendaRemindBackListener(AgendaRemindTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
