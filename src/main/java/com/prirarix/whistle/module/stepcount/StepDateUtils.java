/*
 * Returns the start of the current day in the default time zone, as epoch milliseconds, by zeroing
 * every clock field of the present time.
 */
package com.prirarix.whistle.module.stepcount;

import java.util.Calendar;

public class StepDateUtils {

    /**
     * 今天零点的时间戳(毫秒)
     */
    public static long getTodayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
