/*
 * Click handler bound to one AddAgendaActivity; any click, whatever view was clicked, passes that
 * activity to the static addAgendaToCalendar.
 */
package com.prirarix.whistle.ui;

import android.view.View;

/**
 * "Add" writes the event into the system calendar.
 */
final class AddAgendaClickListener implements View.OnClickListener {
    final AddAgendaActivity activity;

    AddAgendaClickListener(AddAgendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AddAgendaActivity.addAgendaToCalendar(activity);
    }
}
