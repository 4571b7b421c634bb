/*
 * Builds a bottom-anchored dialog for picking a date and a minute-precision time within a window
 * that runs from now plus an offset to 180 days later, and reports the choice as a "yyyy-MM-dd
 * HH:mm" string. The constructor fixes the window and wires the dialog and its buttons, and show2
 * must run afterwards to fill the pickers and display the dialog. show2 can first narrow the
 * window to a daily start/end time, then loads month-day, day, hour and minute label lists into
 * the PickerViews. The pickers' listeners snap any choice outside the window back to its edge and
 * write it into selectedCalendar, which the confirm button formats for OnTimeSelectListener.
 */
package com.prirarix.baselib.widget.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.R;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期时间选择controller
 */
public final class TimeSelector {
    /**
     * The pattern stops at minutes, so a format-then-parse round trip through it drops the seconds
     * and milliseconds.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Filled by show2 in the same order as dateKeys, so an index found in dateKeys gives the full
     * date string, and with it the year, for the same day.
     */
    List<String> dateTimes;
    /**
     * Date as a yyyyMMdd integer, e.g. "2017-05-03 14:20" becomes 20170503, so dates compare as
     * plain numbers.
     */
    int minDateValue;
    String maxDateTime;
    int maxDateValue;

    private Context context;
    private String title;
    private OnTimeSelectListener callback;

    private Dialog dialog;
    private TextView titleView;
    private PickerView yearPicker;
    PickerView monthPicker;
    private PickerView dayPicker;
    PickerView hourPicker;
    PickerView minutePicker;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * Each SCROLL_TYPE value is its own bit, so the sum equals their OR: 0x01+0x02+0x04+0x08+0x10
     * = 0x1F, every unit on.
     */
    private int scrollType = SCROLL_TYPE.YEAR.value + SCROLL_TYPE.MONTH.value + SCROLL_TYPE.DAY.value
            + SCROLL_TYPE.HOUR.value + SCROLL_TYPE.MINUTE.value;

    public enum SCROLL_TYPE {

        YEAR(0x01),
        MONTH(0x02),
        DAY(0x04),
        HOUR(0x08),
        MINUTE(0x10);

        public int value;

        private SCROLL_TYPE(int value) {
            this.value = value;
        }
    }

    /**
     * The selection the confirm button reports; show2 resets it to the window start and the picker
     * listeners update it one field at a time.
     */
    Calendar selectedCalendar = Calendar.getInstance();
    private Calendar minCalendar;
    private Calendar maxCalendar;
    /**
     * Set in show2, each flag only when the flag before it in the chain is false.
     */
    private boolean yearChanged, monthChanged, dayChanged, hourChanged, minuteChanged;
    private ArrayList<String> years, days;
    ArrayList<String> hours, minutes;
    private int startYear, startMonth, startDay;
    int startHour, startMinute;
    private int endYear, endMonth, endDay;
    int endHour, endMinute;
    private int dailyStartHour;
    private int dailyStartMinute;
    private String dailyStartTime;
    private int dailyEndHour;
    private int dailyEndMinute;
    private String dailyEndTime;
    /**
     * Bound the hour labels built in show2; a daily window replaces the full 0–23 range.
     */
    private int minHour = 0;
    private int maxHour = 23;
    private final int minMinute = 0;
    private final int maxMinute = 59;
    private final int noonHour = 12;
    private final long scrollSpeedFast = 200;
    private final long scrollSpeedSlow = 90;

    /**
     * Both hold the same "MM月dd日" labels: monthDays is the data of the month picker, and dateKeys
     * is searched to map a chosen label to an index in dateTimes.
     */
    ArrayList<String> monthDays, dateKeys;
    private int selectedDateIndex;
    int selectedDateValue;
    /**
     * Shifts "now" for both ends of the window; a negative value moves it earlier.
     */
    private int offsetMinutes;
    int selectedHour;
    String minDateTime;

    public TimeSelector(Context context, int offsetMinutes, String title, OnTimeSelectListener callback) {
        this.context = context;
        this.callback = callback;
        this.offsetMinutes = offsetMinutes;
        this.title = title;

        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();

        //设置可选范围
        long currentTimeMillis = System.currentTimeMillis();
        // offsetMinutes * 60 * 1000 is computed in int before it is added to the long, so it is
        // exact only for offsets up to about 35,791 minutes either way.
        Date date = new Date(currentTimeMillis + offsetMinutes * 60 * 1000);
        String currentTimeStr = dateTimeFormat.format(date);
        // maxDayRange is static and is set when the class loads, so its 180 is already in effect
        // here although it is declared below.
        String maxTimeStr = dateTimeFormat.format(currentTimeMillis + offsetMinutes * 60 * 1000 + 1000L * 60 * 60 * 24
                * maxDayRange);

        // Formatting and parsing again truncates both bounds to whole minutes, so the picker edges
        // match the minute labels.
        minCalendar.setTime(TimeUtils.parseDate(currentTimeStr, "yyyy-MM-dd HH:mm"));
        maxCalendar.setTime(TimeUtils.parseDate(maxTimeStr, "yyyy-MM-dd HH:mm"));

        //弹出框
        if (dialog == null) {
            // A newly built object has no dialog yet, so this block runs on every construction.
            dialog = new Dialog(this.context, R.style.time_dialog);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = LayoutInflater.from(this.context);
            View selectorView = inflater.inflate(R.layout.layout_time_selector_dialog, null);
            titleView = (TextView) selectorView.findViewById(R.id.tv_title);

            if (!TextUtils.isEmpty(this.title)) {
                titleView.setText(this.title);
            }
            dialog.setContentView(selectorView);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog is as wide as the first value DisplayUtil returns, and the window gravity
            // puts it at the bottom.
            lp.width = DisplayUtil.getScreenSizePixels(this.context)[0];
            dialogWindow.setAttributes(lp);
        }
        //初始化选择器
        yearPicker = (PickerView) dialog.findViewById(R.id.year_pv);
        monthPicker = (PickerView) dialog.findViewById(R.id.month_pv);
        dayPicker = (PickerView) dialog.findViewById(R.id.day_pv);
        hourPicker = (PickerView) dialog.findViewById(R.id.hour_pv);
        minutePicker = (PickerView) dialog.findViewById(R.id.minute_pv);

        cancelView = (TextView) dialog.findViewById(R.id.tv_cancle);
        confirmView = (TextView) dialog.findViewById(R.id.tv_select);

        yearPicker.scaleRatio = 2.4f;
        monthPicker.scaleRatio = 2.4f;
        dayPicker.scaleRatio = 2.4f;
        hourPicker.scaleRatio = 2.4f;
        minutePicker.scaleRatio = 2.4f;

        /** 设置取消/确定按钮点击事件 */
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancel runs, so the callback sees it already
                // closed.
                dialog.dismiss();
                TimeSelector.this.callback.onCancel();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports selectedCalendar at minute precision; the string is formatted before the
                // dialog is dismissed.
                TimeSelector.this.callback.onConfirm(TimeUtils.formatDate(selectedCalendar.getTime(), "yyyy-MM-dd HH:mm"));
                dialog.dismiss();
            }
        });
    }

    private static int maxDayRange = 180;

    /**
     * Same as the main constructor with a zero offset, so the window starts at the current minute.
     */
    public TimeSelector(Context context, String title, OnTimeSelectListener callback) {
        this(context, 0, title, callback);
    }

    public void show2() {
        // Stops when the window is empty or reversed: a toast is shown and neither the pickers nor
        // the dialog are touched.
        if (minCalendar.getTime().getTime() >= maxCalendar.getTime().getTime()) {
            Toast.makeText(context, context.getResources().getString(R.string.time_end_earlier_start), Toast.LENGTH_LONG).show();
            return;
        }

        boolean checkDailyTime = true;

        // A daily window is applied only when both strings are non-empty; each must be "HH:mm",
        // since parts [0] and [1] are parsed as ints and a bad format throws.
        if (!TextUtils.isEmpty(dailyStartTime) && !TextUtils.isEmpty(dailyEndTime)) {
            String startTimeArray[] = dailyStartTime.split(":");
            String endTimeArray[] = dailyEndTime.split(":");

            dailyStartHour = Integer.parseInt(startTimeArray[0]);
            dailyStartMinute = Integer.parseInt(startTimeArray[1]);
            dailyEndHour = Integer.parseInt(endTimeArray[0]);
            dailyEndMinute = Integer.parseInt(endTimeArray[1]);

            // The window start date with the daily start time, and the window end date with the
            // daily end time.
            Calendar minDailyCalendar = Calendar.getInstance();
            Calendar maxDailyCalendar = Calendar.getInstance();
            minDailyCalendar.setTime(minCalendar.getTime());
            maxDailyCalendar.setTime(maxCalendar.getTime());
            minDailyCalendar.set(Calendar.HOUR_OF_DAY, dailyStartHour);
            minDailyCalendar.set(Calendar.MINUTE, dailyStartMinute);
            maxDailyCalendar.set(Calendar.HOUR_OF_DAY, dailyEndHour);
            maxDailyCalendar.set(Calendar.MINUTE, dailyEndMinute);

            // These four calendars keep today's date and take only the hour and minute of each
            // bound, so comparing them compares times of day.
            Calendar minTimeCalendar = Calendar.getInstance();
            Calendar maxTimeCalendar = Calendar.getInstance();
            Calendar minDailyTimeCalendar = Calendar.getInstance();
            Calendar maxDailyTimeCalendar = Calendar.getInstance();
            minTimeCalendar.set(Calendar.HOUR_OF_DAY, minCalendar.get(Calendar.HOUR_OF_DAY));
            minTimeCalendar.set(Calendar.MINUTE, minCalendar.get(Calendar.MINUTE));
            maxTimeCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.get(Calendar.HOUR_OF_DAY));
            maxTimeCalendar.set(Calendar.MINUTE, maxCalendar.get(Calendar.MINUTE));

            minDailyTimeCalendar.set(Calendar.HOUR_OF_DAY, minDailyCalendar.get(Calendar.HOUR_OF_DAY));
            minDailyTimeCalendar.set(Calendar.MINUTE, minDailyCalendar.get(Calendar.MINUTE));
            maxDailyTimeCalendar.set(Calendar.HOUR_OF_DAY, maxDailyCalendar.get(Calendar.HOUR_OF_DAY));
            maxDailyTimeCalendar.set(Calendar.MINUTE, maxDailyCalendar.get(Calendar.MINUTE));

            // A window whose ends share the same time of day is rejected: with a start at 09:30
            // and an end 180 days later at 09:30, the check fails, a toast is shown and the dialog
            // is not shown.
            if (minTimeCalendar.getTime().getTime() == maxTimeCalendar.getTime().getTime()) {//00:00~00:00
                Toast.makeText(context, "时间参数错误", Toast.LENGTH_LONG).show();
                checkDailyTime = false;
            } else if (minDailyTimeCalendar.getTime().getTime() < minTimeCalendar.getTime().getTime() &&
                    maxDailyTimeCalendar.getTime().getTime() < minTimeCalendar.getTime().getTime()) {
                // Also rejected when both daily times fall before the start's time of day, e.g.
                // daily 08:00–12:00 with a start at 15:00.
                Toast.makeText(context, "时间参数错误", Toast.LENGTH_LONG).show();
                checkDailyTime = false;
            } else {

                //将可选范围限制在每日时间段内
                minCalendar.setTime(minCalendar.getTime().getTime() < minDailyCalendar.getTime().getTime() ?
                        minDailyCalendar.getTime() : minCalendar.getTime());
                // The line above raises the start to the daily start time if it is earlier, and
                // this one lowers the end to the daily end time if it is later; e.g. a start at
                // 06:10 with a daily start of 08:00 becomes 08:00 on the same day.
                maxCalendar.setTime(maxCalendar.getTime().getTime() > maxDailyCalendar.getTime().getTime() ?
                        maxDailyCalendar.getTime() : maxCalendar.getTime());
                //这里取最小小时范围
                minHour = minDailyCalendar.get(Calendar.HOUR_OF_DAY);
                // The hour list is cut to the daily hours, e.g. 08 to 18, for every date.
                maxHour = maxDailyCalendar.get(Calendar.HOUR_OF_DAY);

            }
        }

        if (checkDailyTime) {
            //当前日期
            startYear = minCalendar.get(Calendar.YEAR);
            // Calendar months start at 0, so one is added to get 1–12 here.
            startMonth = minCalendar.get(Calendar.MONTH) + 1;
            startDay = minCalendar.get(Calendar.DAY_OF_MONTH);
            startHour = minCalendar.get(Calendar.HOUR_OF_DAY);
            startMinute = minCalendar.get(Calendar.MINUTE);
            //截至日期
            endYear = maxCalendar.get(Calendar.YEAR);
            endMonth = maxCalendar.get(Calendar.MONTH) + 1;
            endDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
            endHour = maxCalendar.get(Calendar.HOUR_OF_DAY);
            endMinute = maxCalendar.get(Calendar.MINUTE);
            //判断是否时间是否跨"年","月","日","时","分"
            yearChanged = startYear != endYear;
            // After a year change, monthChanged is false, so dayChanged becomes true just when the
            // day numbers differ.
            monthChanged = !yearChanged && (startMonth != endMonth);
            dayChanged = !monthChanged && (startDay != endDay);
            hourChanged = !dayChanged && (startHour != endHour);
            minuteChanged = !hourChanged && (startMinute != endMinute);
            //赋值,当前选择,重要！
            selectedCalendar.setTime(minCalendar.getTime());//默认是从最小时间开始
            //年集合
            if (years == null) {
                // The lists are made once and cleared below, so calling show2 again rebuilds them
                // without duplicates.
                years = new ArrayList<>();
            }
            //月集合
            if (monthDays == null) {
                monthDays = new ArrayList<>();
            }
            //日集合
            if (days == null) {
                days = new ArrayList<>();
            }
            //时集合
            if (hours == null) {
                hours = new ArrayList<>();
            }
            //分集合
            if (minutes == null) {
                minutes = new ArrayList<>();
            }
            //清空
            years.clear();
            // years is never filled, so the year picker gets an empty list.
            monthDays.clear();
            days.clear();
            hours.clear();
            minutes.clear();
            //设置数据
            long current = Calendar.getInstance().getTime().getTime();

            // Taken from the clock again rather than from minCalendar, so the date bounds for
            // snapping ignore any daily clamp.
            minDateTime = dateTimeFormat.format(current + offsetMinutes * 60 * 1000);
            // The first 10 characters are "yyyy-MM-dd"; removing the dashes gives e.g. 20170503.
            minDateValue = Integer.valueOf(minDateTime.substring(0, 10).replaceAll("-", ""));

            // The end is fixed at 180 days here rather than read from maxDayRange.
            maxDateTime = dateTimeFormat.format(current + 180L * 1000 * 60 * 60 * 24 + offsetMinutes * 60 * 1000);
            maxDateValue = Integer.valueOf(maxDateTime.substring(0, 10).replaceAll("-", ""));
            //注意要两头开始算
            dateKeys = new ArrayList<>();
            // Rebuilt on every call, unlike the lists that are cleared above.
            dateTimes = new ArrayList<>();
            String formatDateTime;
            // Adds today and the next 300 days, 301 entries in all.
            for (long i = 0; i <= 300; i++) {
                formatDateTime = dateTimeFormat.format(current + offsetMinutes * 60 * 1000 + 1L * 1000 * i * 60 * 60 * 24);
                dateTimes.add(formatDateTime);
                monthDays.add(formatMonthDay(formatDateTime));
                dateKeys.add(formatMonthDay(formatDateTime));
            }

            // Adds the 100 days before today at the front, so there are 401 entries and today sits
            // at index 100.
            for (long i = 1; i <= 100; i++) {
                formatDateTime = dateTimeFormat.format(current + offsetMinutes * 60 * 1000 - 1000 * i * 60 * 60 * 24);
                dateTimes.add(0, formatDateTime);
                monthDays.add(0, formatMonthDay(formatDateTime));
                dateKeys.add(0, formatMonthDay(formatDateTime));
            }
            // The day list runs from the start day to the last day of the start month, e.g. 28 to
            // 31 for a start on 28 May.
            int maxDay = minCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = startDay; i <= maxDay; i++) {
                days.add(padTwoDigits(i) + "日");
            }
            // Hour labels are the two-digit hour plus "时", e.g. "08时".
            for (int i = minHour; i <= maxHour; i++) {
                hours.add(padTwoDigits(i) + "时");
            }
            for (int i = minMinute; i <= maxMinute; i++) {
                minutes.add(padTwoDigits(i) + "分");
            }

            //滚轮数据初始化
            selectedDateIndex = dateKeys.indexOf(formatMonthDay(minDateTime));
            // Today's label occurs once among the 401 days, so the index found just above is 100.
            yearPicker.setData(years);
            monthPicker.setData(monthDays);
            dayPicker.setData(days);
            hourPicker.setData(hours);
            minutePicker.setData(minutes);

            //滚轮停留位置设定
            yearPicker.setSelected(0);
            monthPicker.setSelected(selectedDateIndex);
            dayPicker.setSelected(0);
            // The hour index equals startHour only when the hour list begins at 00, that is, when
            // minHour is 0.
            hourPicker.setSelected(startHour);
            minutePicker.setSelected(startMinute);
            // With today selected, this equals minDateValue, so the hour and minute listeners
            // begin with today's limits.
            selectedDateValue = Integer.valueOf(dateTimes.get(selectedDateIndex).substring(0, 10).replaceAll("-", ""));
            selectedHour = startHour;
            //滚轮监听事件
            yearPicker.selectListener = new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    // The year picker's data holds no entries, so nothing here runs from the lists
                    // set above.
                    selectedCalendar.set(Calendar.YEAR, Integer.parseInt(text));
                }
            };

            // Maps the chosen label to a full date, snaps dates outside the window back to its
            // edge, then copies that date into selectedCalendar.
            monthPicker.selectListener = new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    //得到当前选择的日期
                    selectedDateValue = Integer.valueOf(dateTimes.get(dateKeys.indexOf(text)).substring(0, 10).replaceAll("-", ""));
                    // Before the window: the label is replaced by today's, so the lines at the end
                    // set today's date, and the hour and minute pickers go back to the start time.
                    if (selectedDateValue < minDateValue) {
                        //选中第一个,且时间滚动回默认最小时间
                        text = formatMonthDay(minDateTime);
                        monthPicker.setSelected(monthDays.indexOf(text));

                        hourPicker.setSelected(hours.indexOf(TimeUtils.padZero(startHour) + "时"));
                        minutePicker.setSelected(minutes.indexOf(TimeUtils.padZero(startMinute) + "分"));
                    } else if (selectedDateValue > maxDateValue) {
                        //选中最大,且时间滚动回最大时间
                        text = formatMonthDay(maxDateTime);
                        monthPicker.setSelected(monthDays.indexOf(text));

                        // After the window: the date snaps to the last day and the time pickers to
                        // the end time.
                        hourPicker.setSelected(hours.indexOf(TimeUtils.padZero(endHour) + "时"));
                        minutePicker.setSelected(minutes.indexOf(TimeUtils.padZero(endMinute) + "分"));
                    } else if (selectedDateValue == minDateValue) {
                        // Moving onto the first day only moves the time pickers to the start time;
                        // selectedCalendar's hour and minute stay as they were.
                        hourPicker.setSelected(hours.indexOf(TimeUtils.padZero(startHour) + "时"));
                        minutePicker.setSelected(minutes.indexOf(TimeUtils.padZero(startMinute) + "分"));
                    } else if (selectedDateValue == maxDateValue && (selectedHour > endHour
                            || (selectedHour == endHour && selectedCalendar.get(Calendar.MINUTE) > endMinute))) {
                        // On the last day with a time past the end, both the pickers and
                        // selectedCalendar are set to the end time.
                        hourPicker.setSelected(hours.indexOf(TimeUtils.padZero(endHour) + "时"));
                        minutePicker.setSelected(minutes.indexOf(TimeUtils.padZero(endMinute) + "分"));
                        selectedHour = endHour;
                        selectedCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                        selectedCalendar.set(Calendar.MINUTE, endMinute);
                    }
                    // Reads the year from dateTimes, because the label carries no year.
                    selectedDateValue = Integer.valueOf(dateTimes.get(dateKeys.indexOf(text)).substring(0, 10).replaceAll("-", ""));
                    selectedCalendar.set(Calendar.YEAR, Integer.parseInt(dateTimes.get(dateKeys.indexOf(text)).substring(0, 4)));
                    // "05月03日" gives "05" for the month, minus one for Calendar's 0-based months.
                    selectedCalendar.set(Calendar.MONTH, Integer.parseInt(text.substring(0, 2)) - 1);
                    // The month takes one character and "月" one more, so the day is at positions
                    // 3–4: "03".
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(3, 5)));
                }
            };

            dayPicker.selectListener = new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Day labels are like "03日", so the first two characters give the day.
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(0, 2)));
                }
            };

            hourPicker.selectListener = new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Hour labels are like "08时"; the first two characters give the hour.
                    selectedHour = Integer.valueOf(text.substring(0, 2));
                    //这里判断当前的选中时间是否合法,否则就按照规则跳动
                    if (selectedDateValue == minDateValue) {
                        // On the first day an hour before the start is snapped up to the start
                        // hour, and on the last day an hour after the end is snapped down to the
                        // end hour.
                        if (selectedHour < startHour) {
                            text = TimeUtils.padZero(startHour) + "时";
                            hourPicker.setSelected(hours.indexOf(text));
                        }
                    } else if (selectedDateValue == maxDateValue) {
                        if (selectedHour > endHour) {
                            text = TimeUtils.padZero(endHour) + "时";
                            hourPicker.setSelected(hours.indexOf(text));
                        }
                    }
                    // Read from text again because the snapping above may have replaced it.
                    selectedHour = Integer.valueOf(text.substring(0, 2));
                    selectedCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(0, 2)));
                    // Moving onto the start hour of the first day with a minute earlier than the
                    // start minute raises the minute in both the picker and selectedCalendar, e.g.
                    // 14:05 becomes 14:20 when the start is 14:20.
                    if (selectedDateValue == minDateValue && selectedHour == startHour
                            && selectedCalendar.get(Calendar.MINUTE) < startMinute) {
                        minutePicker.setSelected(minutes.indexOf(TimeUtils.padZero(startMinute) + "分"));
                        selectedCalendar.set(Calendar.MINUTE, startMinute);
                    }
                }
            };

            minutePicker.selectListener = new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    //这里判断当前的选中分钟数是否合法,否则就按照规则跳动
                    int selectedMinute = Integer.valueOf(text.substring(0, 2));
                    // The start minute limit applies only on the first day at the start hour, and
                    // the end minute limit only on the last day at the end hour; at any other hour
                    // all 60 minutes are allowed.
                    if (selectedDateValue == minDateValue && selectedHour == startHour) {
                        if (selectedMinute < startMinute) {
                            text = TimeUtils.padZero(startMinute) + "分";
                            minutePicker.setSelected(minutes.indexOf(text));
                        }
                    } else if (selectedDateValue == maxDateValue && selectedHour == endHour) {
                        if (selectedMinute > endMinute) {
                            text = TimeUtils.padZero(endMinute) + "分";
                            minutePicker.setSelected(minutes.indexOf(text));
                        }
                    }
                    // Stores the minute, or the snapped minute, in selectedCalendar.
                    selectedCalendar.set(Calendar.MINUTE, Integer.parseInt(text.substring(0, 2)));
                }
            };

            //显示时间选择dialog
            dialog.show();
        }
    }

    /**2017-05-03-->05月03日**/
    static String formatMonthDay(String dateTime) {
        // Takes characters 5–6 and 8–9 of "yyyy-MM-dd..."; for "2017-05-03 14:20" the result is
        // "05月03日".
        return dateTime.substring(5, 7) + "月" + dateTime.substring(8, 10) + "日";
    }

    /**
     * Adds a leading zero below 10, so 7 becomes "07" and 12 stays "12".
     */
    private static String padTwoDigits(int val) {
        return (val < 10) ? ("0" + String.valueOf(val)) : String.valueOf(val);
    }

    /**
     * 时间选择回调接口
     */
    public interface OnTimeSelectListener {
        /**
         * Gets the selection as "yyyy-MM-dd HH:mm", called before the dialog is dismissed.
         */
        void onConfirm(String time);

        /**
         * Called after the dialog is dismissed; the dialog cannot be cancelled in any other way.
         */
        void onCancel();
    }
}
