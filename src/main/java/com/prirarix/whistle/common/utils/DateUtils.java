/*
 * Formats epoch-millisecond times by comparing the calendar fields of now and the given time in
 * the default time zone, and turns server times given in seconds into milliseconds.
 */
package com.prirarix.whistle.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the lists show them: today "HH:mm", yesterday "昨天 HH:mm", this year "MM-dd HH:mm",
 * older "yyyy-MM-dd".
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // The year is checked first because DAY_OF_YEAR only means the same day when the years
        // match.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        // SimpleDateFormat instances are not thread-safe, so creating one per call lets these
        // static methods run on any thread.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * A time in ms; a time the server gave in seconds (below 10^11, i.e. before 1973 as ms) is
     * turned into ms.
     */
    public static long convertTime(long time) {
        // Example: 1500000000 is below the bound and becomes 1500000000000, while 1500000000000 is
        // returned as it is.
        return time < 100000000000L ? time * 1000L : time;
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
