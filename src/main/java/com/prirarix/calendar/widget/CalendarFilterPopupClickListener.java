/*
 * Click handler for the popup's settings entry. It routes to the calendar settings page through
 * ARouter, then dismisses the popup it was given by reading that popup's package-level popupWindow
 * field.
 */
package com.prirarix.calendar.widget;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

final class CalendarFilterPopupClickListener implements View.OnClickListener {

    final CalendarFilterPopup popup;

    CalendarFilterPopupClickListener(CalendarFilterPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        ARouter.getInstance().build("/app/calendar/calendarSetting").navigation();
        if(popup.popupWindow!=null){
            popup.popupWindow.dismiss();
        }
    }
}
