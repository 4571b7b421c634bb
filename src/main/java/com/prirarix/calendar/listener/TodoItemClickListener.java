/*
 * Routes a tapped to-do row to the edit screen with the bean, the same fixed value 110 and a start
 * time taken from the calendar view.
 */
package com.prirarix.calendar.listener;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.agenda.AgendaDateFormats;
import com.prirarix.calendar.model.AgendaBean;

/**
 * Opens a to-do of the list in the edit screen; a time picked there starts from the selected day.
 */
public final class TodoItemClickListener implements View.OnClickListener {
    private final AgendaBean todo;
    private final CalendarView calendarView;

    public TodoItemClickListener(AgendaBean todo, CalendarView calendarView) {
        this.todo = todo;
        this.calendarView = calendarView;
    }

    @Override
    public void onClick(View v) {
        // Unlike AgendaItemClickListener, there is no id check here, and the tapped view's context
        // is used for navigation.
        ARouter.getInstance().build("/app/calendar/createAgenda")
                .withObject("key_calender_content", todo)
                .withInt("key_calender_is4", 110)
                .withLong("key_calender_start_time", AgendaDateFormats.nextReminderTime(calendarView))
                .navigation(v.getContext());
    }
}
