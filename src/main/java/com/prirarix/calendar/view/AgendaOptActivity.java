/*
 * Shows one single-choice list of agenda options and returns the picked position to the caller.
 * The is_for extra chooses the option texts and the title, and current_select is checked on open.
 * For the to-do remind list, the last option first opens a time picker and returns the picked
 * time. Every other tap finishes at once with a custom time of 0.
 */
package com.prirarix.calendar.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.timeselector.TimePickerView;
import com.prirarix.calendar.agenda.AgendaTimerDialogHelper;
import com.prirarix.calendar.model.AgendaOptHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Picks one option of an agenda for CreateAgendaActivity. The extra is_for names the list:
 * 0 repeat, 1 remind (full_day picks the full-day texts), 2 calendar type, 3 to-do remind, whose
 * last option asks for a time of its own. The result carries current_select and, for a to-do's
 * own time, custom_time (milliseconds).
 */
@Route(path = "/app/calendar/createAgenda/agendaOpt")
public class AgendaOptActivity extends TitleBarActivity {
    /**
     * Indexed by is_for; positions 1 and 3 share the remind title.
     */
    private static final String[] TITLES = {"重复", "提醒", "日历类型", "提醒"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final int isFor = intent.getIntExtra("is_for", 0);
        // The to-do's earlier own time, or 0 when there is none.
        final long customTime = intent.getLongExtra("custom_time", 0L);
        String[] options;
        if (isFor == 0) {
            options = AgendaOptHelper.getRepeatText(this);
        } else if (isFor == 1) {
            options = intent.getBooleanExtra("full_day", false) ? AgendaOptHelper.getNotifyFullDayText(this) : AgendaOptHelper.getNotifyText(this);
        } else if (isFor == 2) {
            options = AgendaOptHelper.getTypeText(this);
        } else {
            options = AgendaOptHelper.getNotifyTodoText(this);
        }
        // The index is clamped into 0..3, so is_for 7 uses TITLES[3] and -2 uses TITLES[0].
        setIphoneTitle(TITLES[Math.min(Math.max(isFor, 0), 3)]);
        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, options));
        int current = intent.getIntExtra("current_select", 0);
        // A current_select out of range leaves nothing checked.
        if (current >= 0 && current < options.length) {
            listView.setItemChecked(current, true);
        }
        // The last option is the one that asks for a time of its own.
        final int customIndex = options.length - 1;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the to-do list treats its last option specially; in the other lists it
                // finishes like any other option.
                if (isFor == 3 && position == customIndex) {
                    // With no earlier time, the picker starts one hour (3600000 ms) from now.
                    long defaultTime = customTime != 0 ? customTime : System.currentTimeMillis() + 3600000L;
                    AgendaTimerDialogHelper.getInstance().showTimerDialog(AgendaOptActivity.this, TITLES[3], false, defaultTime,
                            new TimePickerView.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(String timeText) {
                                    try {
                                        // The picker's text is read with the same pattern it is
                                        // expected to carry; if parsing fails, only the stack
                                        // trace is printed and the screen stays open.
                                        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(timeText).getTime();
                                        finishWith(position, time);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    // Ordinary choices return custom_time 0.
                    finishWith(position, 0L);
                }
            }
        });
        setContentView(listView);
    }

    /**
     * Always answers RESULT_OK with both extras, so the caller can read custom_time without
     * checking for it.
     */
    private void finishWith(int option, long customTime) {
        Intent data = new Intent();
        data.putExtra("current_select", option);
        data.putExtra("custom_time", customTime);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
