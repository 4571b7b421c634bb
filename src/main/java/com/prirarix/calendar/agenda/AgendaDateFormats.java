/*
 * Formats agenda timestamps for display and computes a default reminder time. Each formatting
 * method checks TimeUtils.isSameYear against the current time and drops the year for times in the
 * current year. The date and weekday methods also pick a Chinese pattern only when the passed
 * locale equals Locale.CHINA, and an English (UK) pattern otherwise. All patterns are static
 * SimpleDateFormat instances shared by every caller.
 */
package com.prirarix.calendar.agenda;

import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.widget.calendarview.Calendar;
import com.prirarix.baselib.widget.calendarview.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日程日期格式化
 *
 */
public final class AgendaDateFormats {
    /**
     * The six private formatters and timeFormat use the default locale, while the public date and
     * weekday formatters fix their locale.
     */
    private static final SimpleDateFormat parenMonthDayTimeFormat = new SimpleDateFormat("（MM-dd HH:mm）");
    private static final SimpleDateFormat parenFullDateTimeFormat = new SimpleDateFormat("（yyyy-MM-dd HH:mm）");
    private static final SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("M月d日 HH:mm");
    private static final SimpleDateFormat chineseFullDateTimeFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
    /**
     * The pattern puts a CR LF between the year and the month-day, so the result spans two lines.
     */
    public static final SimpleDateFormat chineseYearDateFormat = new SimpleDateFormat("yyyy年\r\nM月d日", Locale.CHINA);
    public static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("M月d日", Locale.CHINA);
    /**
     * UK locale gives abbreviated English month names, followed by a comma with no space, then the
     * day and year.
     */
    public static final SimpleDateFormat englishYearDateFormat = new SimpleDateFormat("MMM,d yyyy", Locale.UK);
    public static final SimpleDateFormat englishMonthDayFormat = new SimpleDateFormat("MMM,d", Locale.UK);
    public static final SimpleDateFormat chineseWeekdayFormat = new SimpleDateFormat("EEEE", Locale.CHINA);
    public static final SimpleDateFormat englishWeekdayFormat = new SimpleDateFormat("EEE", Locale.UK);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * 选中日期的当前时刻加 30 分钟，分钟向上取整到 5 的倍数
     */
    public static long nextReminderTime(CalendarView calendarView) {
        // With no view there is no selected date, and callers get 0 instead of a time.
        if (calendarView == null) {
            return 0;
        }
        Calendar selectedCalendar = calendarView.getSelectedCalendar();
        int year = selectedCalendar.getYear();
        int month = selectedCalendar.getMonth();
        int day = selectedCalendar.getDay();
        // getInstance starts at the current moment, and set(year, month, day) replaces only the
        // date, so the current hour, minute and second are kept; the selected month is 1-based
        // while java.util.Calendar months are 0-based, hence month - 1.
        java.util.Calendar instance = java.util.Calendar.getInstance();
        instance.set(year, month - 1, day);
        instance.add(java.util.Calendar.MINUTE, 30);
        int curMinutes = instance.get(java.util.Calendar.MINUTE);
        // Example: 10:07 plus 30 minutes is 10:37, and 37 % 5 = 2, so the minute becomes 37 - 2 +
        // 5 = 40. A minute of 57 becomes 60, which the lenient Calendar rolls to the next hour at
        // :00. Seconds and milliseconds are not cleared.
        if (curMinutes % 5 != 0) {
            int min = curMinutes - (curMinutes % 5) + 5;
            instance.set(java.util.Calendar.MINUTE, min);
        }
        return instance.getTimeInMillis();
    }

    /**
     * (月-日 时：分)
     */
    public static String formatDateTime(long time) {
        // Full-width parentheses wrap the text, and the year appears only for times outside the
        // current year.
        return TimeUtils.isSameYear(System.currentTimeMillis(), time) ? parenMonthDayTimeFormat.format(time) : parenFullDateTimeFormat.format(time);
    }

    /**
     * 月-日 时：分
     */
    public static String formatShortDateTime(long time) {
        return TimeUtils.isSameYear(System.currentTimeMillis(), time) ? shortDateTimeFormat.format(time) : fullDateTimeFormat.format(time);
    }

    /**
     * 月日 时：分
     *
     */
    public static String formatMonthDayTime(long time) {
        return TimeUtils.isSameYear(System.currentTimeMillis(), time) ? chineseMonthDayTimeFormat.format(time) : chineseFullDateTimeFormat.format(time);
    }

    /**
     * 中文\n英文
     *
     */
    public static String formatDate(long timeMillis, Locale current) {
        // Only an exact Locale.CHINA match gives Chinese text; any other locale, including other
        // Chinese ones, gets English.
        return (Locale.CHINA.equals(current) ? (TimeUtils.isSameYear(System.currentTimeMillis(), timeMillis) ? chineseMonthDayFormat : chineseYearDateFormat) : (TimeUtils.isSameYear(System.currentTimeMillis(), timeMillis) ? englishMonthDayFormat : englishYearDateFormat)).format(timeMillis);
    }

    /**
     * 中文\n英文星期几
     *
     */
    public static String formatWeekday(long timeMillis, Locale current) {
        // Chinese gives the full weekday name, English a three-letter abbreviation.
        return (Locale.CHINA.equals(current) ? chineseWeekdayFormat : englishWeekdayFormat).format(timeMillis);
    }

    /**
     * 获取 时：分
     */
    public static String formatTimeOfDay(long timeMillis) {
        // 24-hour hours and minutes, with no date.
        return timeFormat.format(timeMillis);
    }
}
