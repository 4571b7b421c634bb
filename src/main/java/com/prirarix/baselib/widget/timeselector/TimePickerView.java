/*
 * Builds three side-by-side wheels for day, hour and minute and reports a combined date-time
 * whenever any wheel changes. The constructor fills the hour and minute wheels once, then
 * setCurrentTime fills the day wheel and the parallel days list and turns the clock wheels to now.
 * One shared select listener reads the selected index of all three wheels, so the days list must
 * stay index-aligned with the day wheel's texts.
 */
package com.prirarix.baselib.widget.timeselector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An inline date and time picker with three wheels: the day (today and the next 180 days), the
 * hour and the minute. Each choice is reported as "yyyy-MM-dd HH:mm" to the
 * OnTimeSelectedListener.
 */
public class TimePickerView extends LinearLayout {
    /**
     * Today plus 180 following days; index 0 of the day wheel is always today.
     */
    private static final int DAY_COUNT = 181;

    public interface OnTimeSelectListener {
        void onTimeSelect(String time);
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    private final PickerView dayPicker;
    private final PickerView hourPicker;
    private final PickerView minutePicker;
    /**
     * Kept parallel to the day wheel's texts: entry i is the Calendar behind label i.
     */
    private final List<Calendar> days = new ArrayList<>();
    private OnTimeSelectedListener onTimeSelectedListener;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The weights 2:1:1 split the row's width, because addPicker gives each wheel a width of
        // 0.
        dayPicker = addPicker(context, 2);
        hourPicker = addPicker(context, 1);
        minutePicker = addPicker(context, 1);

        List<String> hours = new ArrayList<>();
        // The label at index i is hour i, so the listener can use the selected index directly as
        // the hour; the same holds for minutes.
        for (int i = 0; i < 24; i++) {
            hours.add(TimeUtils.padZero(i) + "时");
        }
        hourPicker.setData(hours);
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(TimeUtils.padZero(i) + "分");
        }
        minutePicker.setData(minutes);

        PickerView.OnSelectListener listener = new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Cloned so that setting the hour and minute never changes the stored day; the
                // seconds copied from setCurrentTime's now are dropped by the format.
                Calendar selected = (Calendar) days.get(dayPicker.getSelected()).clone();
                selected.set(Calendar.HOUR_OF_DAY, hourPicker.getSelected());
                selected.set(Calendar.MINUTE, minutePicker.getSelected());
                if (onTimeSelectedListener != null) {
                    onTimeSelectedListener.onTimeSelected(
                            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(selected.getTime()));
                }
            }
        };
        dayPicker.selectListener = listener;
        hourPicker.selectListener = listener;
        minutePicker.selectListener = listener;
        setCurrentTime();
    }

    private PickerView addPicker(Context context, float weight) {
        PickerView picker = new PickerView(context);
        // The height is 150dp converted to pixels.
        addView(picker, new LayoutParams(0, DisplayUtil.dpToPx(context, 150), weight));
        return picker;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        onTimeSelectedListener = listener;
    }

    /**
     * Starts the day list at today and turns the wheels to the current time.
     */
    public void setCurrentTime() {
        Calendar now = Calendar.getInstance();
        // Cleared first so that calling this again rebuilds the list from the new today instead of
        // appending to it.
        days.clear();
        List<String> dayTexts = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("M月d日 E");
        for (int i = 0; i < DAY_COUNT; i++) {
            Calendar day = (Calendar) now.clone();
            // Calendar.add rolls over month and year ends, so index 1 on the last day of a month
            // is the first of the next; each entry also keeps now's time of day, which the
            // listener overwrites.
            day.add(Calendar.DAY_OF_MONTH, i);
            days.add(day);
            dayTexts.add(i == 0 ? "今天" : format.format(day.getTime()));
        }
        dayPicker.setData(dayTexts);
        hourPicker.setSelected(now.get(Calendar.HOUR_OF_DAY));
        minutePicker.setSelected(now.get(Calendar.MINUTE));
    }

    /**
     * Lets the hour and minute wheels run round (23 is followed by 00).
     */
    public void setCyclic() {
        hourPicker.cyclic = true;
        minutePicker.cyclic = true;
        hourPicker.invalidate();
        minutePicker.invalidate();
    }
}
