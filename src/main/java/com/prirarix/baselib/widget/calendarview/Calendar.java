/*
 * Value object for one day, built by of from a java.util.Calendar and turned back by
 * toJavaCalendar. Weekday and lunar text are set only by of, and the today and current-month flags
 * only by setFlags. equals and hashCode use the date alone, so a day matches today or a list entry
 * whatever its flags.
 */
package com.prirarix.baselib.widget.calendarview;

import android.os.Build;

import java.io.Serializable;

/**
 * A day of the calendar view: year, month (1-12) and day, with what the grids draw: the weekday
 * (0 Sunday to 6 Saturday), the Chinese lunar date, and whether it is today or in the month
 * shown. Two days are equal when their dates are.
 */
public class Calendar implements Serializable {
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿"};
    private static final String[] LUNAR_DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private int year;
    private int month;
    private int day;
    private int week;
    /**
     * Starts empty, so getLunar never returns null, also for a day built with the constructor and
     * setters.
     */
    private String lunar = "";
    private boolean currentDay;
    private boolean currentMonth;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public String getLunar() {
        return lunar;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /**
     * A copy of the date of the given java.util.Calendar, with weekday and lunar date filled in.
     */
    static Calendar of(java.util.Calendar date) {
        Calendar calendar = new Calendar();
        calendar.year = date.get(java.util.Calendar.YEAR);
        // java.util.Calendar counts months from 0 and weekdays from 1 for Sunday, hence the +1
        // here and the -1 below.
        calendar.month = date.get(java.util.Calendar.MONTH) + 1;
        calendar.day = date.get(java.util.Calendar.DAY_OF_MONTH);
        calendar.week = date.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        calendar.lunar = lunarText(date.getTimeInMillis());
        return calendar;
    }

    void setFlags(boolean currentMonth, boolean currentDay) {
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
    }

    boolean isSameDay(int year, int month, int day) {
        return this.year == year && this.month == month && this.day == day;
    }

    java.util.Calendar toJavaCalendar() {
        java.util.Calendar date = java.util.Calendar.getInstance();
        // clear() first zeroes the time of day and every other field, so the result is midnight of
        // this date and two calls give the same instant.
        date.clear();
        date.set(year, month - 1, day);
        return date;
    }

    /**
     * The lunar day, e.g. "初八", or the lunar month on its first day, e.g. "腊月" or "闰四月".
     * Needs the ICU calendar of Android 7.0; older systems get "".
     */
    private static String lunarText(long millis) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
        android.icu.util.ChineseCalendar chinese = new android.icu.util.ChineseCalendar();
        chinese.setTimeInMillis(millis);
        int lunarDay = chinese.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            // ChineseCalendar counts months from 0, so the value indexes the 12-entry table
            // directly; IS_LEAP_MONTH is 1 in a leap month.
            String name = LUNAR_MONTHS[chinese.get(android.icu.util.ChineseCalendar.MONTH)];
            return chinese.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + name : name;
        }
        if (lunarDay == 10) {
            return "初十";
        }
        if (lunarDay == 20) {
            return "二十";
        }
        // These three days get their own text; day 30 would otherwise index past the end of
        // LUNAR_DAY_TENS.
        if (lunarDay == 30) {
            return "三十";
        }
        // The tens digit picks the prefix and the units digit the numeral: day 8 uses indexes 0
        // and 8, day 15 uses 1 and 5, day 23 uses 2 and 3.
        return LUNAR_DAY_TENS[lunarDay / 10] + LUNAR_DAY_UNITS[lunarDay % 10];
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return isSameDay(other.year, other.month, other.day);
    }

    @Override
    public int hashCode() {
        // Year Y, month M and day D give Y * 10000 + M * 100 + D, distinct for each valid date
        // because month and day stay below 100, and consistent with equals.
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
