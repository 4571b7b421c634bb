/*
 * Shows the date-time picker dialog used while creating an agenda item. A lazily created singleton
 * inflates a fresh layout on each call and embeds a new CalendarTimePickerView, whose changes are
 * stored in mMillis. Confirm calls commitSelection and then passes mMillis to the listener. The
 * window is a SharedTimerDialog kept per Context, so calls with the same context reuse one dialog,
 * and its content is set only if it is not already showing. The today button moves the picker's
 * date wheel and selectedCalendar to the current date.
 */
package com.prirarix.calendar.agenda;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.timeselector.CalendarTimePickerView;
import com.prirarix.baselib.widget.timeselector.TimePickerView;
import com.prirarix.calendar.R;

import java.util.Calendar;

/**
 * 创建日程辅助计时器
 */
public class AgendaTimerDialogHelper {
    /**
     * Holds the latest time string reported by the picker. It lives on the singleton, so it
     * carries over between calls and is null until a picker first reports a change.
     */
    private String mMillis;
    private static AgendaTimerDialogHelper sInstance;

    private AgendaTimerDialogHelper() {
    }

    public static AgendaTimerDialogHelper getInstance() {
        if (sInstance == null) {
            synchronized (AgendaTimerDialogHelper.class) {
                if (sInstance == null) {
                    sInstance = new AgendaTimerDialogHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * onlyEditStartTime and defaultTime are passed straight to the picker, and listener receives
     * the string held in mMillis on confirm.
     */
    public final void showTimerDialog(Context context, String title, boolean onlyEditStartTime, long defaultTime, final TimePickerView.OnTimeSelectListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.calendar_agenda_timer_dialog_layout, null);
        View viewById = dialogView.findViewById(R.id.tv_today);
        LinearLayout timerLayout = dialogView.findViewById(R.id.timer_container);
        TextView titleTv = dialogView.findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        View cancelBtn = dialogView.findViewById(R.id.btn_cancel);
        View confirmBtn = dialogView.findViewById(R.id.btn_confirm);
        final CalendarTimePickerView timerPickerView = new CalendarTimePickerView(context, onlyEditStartTime, defaultTime, new CalendarTimePickerView.OnTimeChangeListener() {
            @Override
            public void onTimeChange(String time) {
                mMillis = time;
            }
        });
        // The container is cleared so each call holds exactly one picker.
        timerLayout.removeAllViews();
        timerLayout.addView(timerPickerView);
        // For the same Context this returns the same dialog as earlier calls. The listeners below
        // are set on the newly inflated view.
        final Dialog sharedDialog = SharedTimerDialog.getInstance(context);
        sharedDialog.setCancelable(false);
        cancelBtn.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                sharedDialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // commitSelection runs first, and then the listener receives whatever mMillis
                // holds at that moment.
                timerPickerView.commitSelection();
                listener.onTimeSelect(mMillis);
                sharedDialog.dismiss();
            }
        });
        viewById.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // Jump the date wheel to today and update the selected date
                Calendar today = Calendar.getInstance();
                // The date items are reloaded for the current year before searching, so today's
                // text can be found; if it is absent, indexOf returns -1.
                timerPickerView.dateAdapter.setItems(CalendarTimePickerView.getDateItems(today.get(Calendar.YEAR)));
                String todayText = timerPickerView.dateFormat.format(today.getTimeInMillis());
                int indexOf = timerPickerView.dateWheel.items.indexOf(todayText);
                timerPickerView.dateWheel.setCurrentItem(indexOf);
                timerPickerView.selectedCalendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                // Month and day are read from fixed character positions 5-6 and 8-9, so dateFormat
                // output must begin with a "yyyy-MM-dd" layout.
                timerPickerView.selectedCalendar.set(Calendar.MONTH, Integer.parseInt(todayText.substring(5, 7)) - 1);
                timerPickerView.selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(todayText.substring(8, 10)));
            }
        });
        // When the dialog is already showing, the newly built view is not attached.
        if (!sharedDialog.isShowing()) {
            sharedDialog.show();
            sharedDialog.setContentView(dialogView);
        }
    }

    static final class SharedTimerDialog extends Dialog {
        private static SharedTimerDialog sInstance;
        private static Context sContext;

        private SharedTimerDialog(Context context) {
            super(context, R.style.calendar_remind_dialog);
        }

        /**
         * A new dialog is made when there is none yet or the context differs by reference. The
         * context is kept in a static field for that comparison.
         */
        public static SharedTimerDialog getInstance(Context context) {
            if (context != sContext || sInstance == null) {
                sContext = context;
                sInstance = new SharedTimerDialog(context);
            }
            return sInstance;
        }
    }
}
