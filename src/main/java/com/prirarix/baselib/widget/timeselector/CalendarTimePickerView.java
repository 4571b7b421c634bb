/*
 * Lets the user pick a date, and optionally a time, for an agenda on three PickerView wheels in a
 * row. The day wheel lists every day of two years, while the hour and minute wheels cycle. All
 * three share one listener, so settling any wheel runs commitSelection. commitSelection reads all
 * three indices back into selectedCalendar and formats the result for the listener.
 */
package com.prirarix.baselib.widget.timeselector;

import android.content.Context;
import android.widget.LinearLayout;

import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The date and time wheels of the agenda time dialog: a day wheel ("yyyy-MM-dd E" items) and,
 * unless only the date is edited, hour and minute wheels. Each change, and commitSelection, takes
 * the wheels into selectedCalendar and reports it as "yyyy-MM-dd HH:mm".
 */
public class CalendarTimePickerView extends LinearLayout {
    /**
     * E adds the short weekday name in the default locale. Only the leading yyyy-MM-dd part is
     * parsed back.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd E";

    public interface OnTimeChangeListener {
        void onTimeChange(String time);
    }

    /**
     * Puts a list of day items on the day wheel.
     */
    public static final class DateAdapter {
        private final PickerView wheel;

        DateAdapter(PickerView wheel) {
            this.wheel = wheel;
        }

        public void setItems(List<String> items) {
            wheel.setData(items);
        }
    }

    /**
     * Formats the day wheel's items. It must match getDateItems so that indexOf can find the start
     * day.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
    public final PickerView dateWheel;
    public final DateAdapter dateAdapter;
    /**
     * Seconds and milliseconds are zeroed in the constructor, so only date, hour and minute ever
     * vary.
     */
    public final Calendar selectedCalendar = Calendar.getInstance();
    private final PickerView hourWheel;
    private final PickerView minuteWheel;
    private final OnTimeChangeListener listener;

    /**
     * @param dateOnly    hides the hour and minute wheels (a whole-day agenda)
     * @param defaultTime the time the wheels start at, in ms
     */
    public CalendarTimePickerView(Context context, boolean dateOnly, long defaultTime, OnTimeChangeListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        selectedCalendar.setTimeInMillis(defaultTime);
        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);

        dateWheel = addWheel(context, 2);
        dateAdapter = new DateAdapter(dateWheel);
        // The list holds the start day's year and the next one, so the start day is always found
        // by indexOf below.
        dateAdapter.setItems(getDateItems(selectedCalendar.get(Calendar.YEAR)));
        dateWheel.setCurrentItem(dateWheel.items.indexOf(dateFormat.format(selectedCalendar.getTime())));
        // One listener for all three wheels. It ignores the reported text and rereads every wheel
        // in commitSelection.
        PickerView.OnSelectListener selectListener = new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                commitSelection();
            }
        };
        dateWheel.selectListener = selectListener;

        hourWheel = addWheel(context, 1);
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(TimeUtils.padZero(i));
        }
        hourWheel.setData(hours);
        hourWheel.cyclic = true;
        // The hour list runs 0 to 23 in order, so the hour itself is the index.
        hourWheel.setSelected(selectedCalendar.get(Calendar.HOUR_OF_DAY));
        hourWheel.selectListener = selectListener;

        minuteWheel = addWheel(context, 1);
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(TimeUtils.padZero(i));
        }
        minuteWheel.setData(minutes);
        minuteWheel.cyclic = true;
        minuteWheel.setSelected(selectedCalendar.get(Calendar.MINUTE));
        minuteWheel.selectListener = selectListener;

        // Hidden wheels keep their start values, and commitSelection still copies them in.
        if (dateOnly) {
            hourWheel.setVisibility(GONE);
            minuteWheel.setVisibility(GONE);
        }
    }

    private PickerView addWheel(Context context, float weight) {
        PickerView wheel = new PickerView(context);
        // The day wheel gets twice the width of each time wheel. All wheels are 180 dp high.
        addView(wheel, new LayoutParams(0, DisplayUtil.dpToPx(context, 180), weight));
        return wheel;
    }

    /**
     * The day items of the given year and the next one, so that a date early next year can be
     * picked late in the year.
     */
    public static List<String> getDateItems(int year) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        List<String> items = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, Calendar.JANUARY, 1);
        // Runs until the year passes year + 1, so both whole years are listed. A common year
        // followed by a leap year gives 365 + 366 = 731 items.
        while (day.get(Calendar.YEAR) <= year + 1) {
            items.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return items;
    }

    /**
     * Takes the time the wheels show into selectedCalendar and reports it.
     */
    public void commitSelection() {
        if (!dateWheel.items.isEmpty()) {
            // The item starts with "yyyy-MM-dd".
            String date = dateWheel.items.get(dateWheel.getSelected());
            // Setting the date leaves hour and minute alone, so the next two lines complete the
            // time.
            selectedCalendar.set(Integer.parseInt(date.substring(0, 4)),
                    Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
        }
        // Both time lists start at 00, so a wheel index equals the hour or minute.
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourWheel.getSelected());
        selectedCalendar.set(Calendar.MINUTE, minuteWheel.getSelected());
        if (listener != null) {
            // Reported with minutes only, matching the zeroed seconds.
            listener.onTimeChange(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(selectedCalendar.getTime()));
        }
    }
}
