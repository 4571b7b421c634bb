/*
 * Turns a tap on an agenda row into a route to the agenda edit screen. It passes the bean, a fixed
 * value of 110 and a start time computed from the calendar view, and uses the activity as the
 * navigation context.
 */
package com.prirarix.calendar.listener;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.agenda.AgendaDateFormats;
import com.prirarix.calendar.model.AgendaBean;

/**
 * Opens an agenda of the list in the edit screen. Agendas read from the system calendar are not
 * stored here (id 0) and open nothing.
 */
public final class AgendaItemClickListener implements View.OnClickListener {
    private final Activity activity;
    private final AgendaBean agenda;
    private final CalendarView calendarView;

    public AgendaItemClickListener(Activity activity, AgendaBean agenda, CalendarView calendarView) {
        this.activity = activity;
        this.agenda = agenda;
        this.calendarView = calendarView;
    }

    @Override
    public void onClick(View v) {
        // CalendarDataManager.addAgenda sets an id only after a successful insert, so 0 marks a
        // bean that was never stored locally.
        if (agenda.getId() == 0) {
            return;
        }
        ARouter.getInstance().build("/app/calendar/createAgenda")
                .withObject("key_calender_content", agenda)
                .withInt("key_calender_is4", 110)
                .withLong("key_calender_start_time", AgendaDateFormats.nextReminderTime(calendarView))
                .navigation(activity);
    }
}
