package com.prirarix.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers on millisecond times, in the default time zone.
 */
public final class TimeUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private TimeUtils() {
    }

    public static String format(long millis) {
        return format(millis, DEFAULT_PATTERN);
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Calendar days from the day of {@code from} to the day of {@code to}, whatever the time of
     * day: today 23:00 to tomorrow 01:00 is 1; negative when {@code to} is earlier.
     */
    public static int daysBetween(long from, long to) {
        // Rounding absorbs the hour that a daylight saving change adds or removes.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY_MILLIS);
    }

    public static int getDaysBetween(long from, long to) {
        return daysBetween(from, to);
    }

    public static int compareDays(long from, long to) {
        return daysBetween(from, to);
    }

    /**
     * Days from today to the day of the given time: 0 today, 1 tomorrow, -1 yesterday.
     */
    public static int getDaysFromToday(long millis) {
        return daysBetween(System.currentTimeMillis(), millis);
    }

    /**
     * Two digits, e.g. 5 gives "05".
     */
    public static String padZero(int value) {
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }
}
