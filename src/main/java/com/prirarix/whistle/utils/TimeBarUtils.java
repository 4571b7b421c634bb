/*
 * Sorts a millisecond timestamp into a time-bar group whose label is a string resource.
 * classifyTime checks, in order, for zero, the future, after this week's Monday, after the first
 * of this month, and then the difference in month count, and it returns at the first match.
 * getTimeSortedType feeds it a nullable Long.
 */
package com.prirarix.whistle.utils;

import com.prirarix.whistle.R;

import java.util.Calendar;
import java.util.Date;

public final class TimeBarUtils {

    /**
     *
     * 时间的分类 自顶向下，越往上，权级越高
     */
    public enum TimeSortedType {
        /**
         * Chosen only for times more than one minute ahead of now.
         */
        FUTURE(R.string.time_future), // 未来的某一天（暂时不对这部分做分类）
        CURRENT_WEEK(R.string.time_current_week), // 本周
        CURRENT_MONTH_EARLY_STAGE(R.string.time_current_month), // 本月初
        LAST_MONTH(R.string.time_last_month), // 上个月
        LAST_MONTH_EARLY_STAGE(R.string.time_last_month_early_stage), // 上个月初
        BEFORE_LAST_MONTH(R.string.time_before_last_month), // 上上个月及更早
        /**
         * Shares its label with BEFORE_LAST_MONTH, so both show the same text.
         */
        DEFAULT(R.string.time_before_last_month);// (按照BEFORE_LAST_MONTH来处理，暂时不对这部分时间作分类展示)

        // 时间分类类型的文案主键
        private int textResId;

        TimeSortedType(int textResId) {
            this.textResId = textResId;
        }

        public final int getTextResId() {
            return textResId;
        }
    }

    /**
     *
     * 根据给定的时间返回对应的时间分类展示
     * @param timeMillis 需要分类的时间（毫秒）
     * @return 当前时间展示栏的分类类别
     */
    public static TimeSortedType classifyTime(long timeMillis) {
        // Zero means no time and is never compared with the clock.
        if(timeMillis == 0){
            return TimeSortedType.DEFAULT;
        }
        long nowTime = System.currentTimeMillis();
        Date nowDate = new Date(nowTime);
        Date timeDate = new Date(timeMillis);
        // 如果是在未来的某个时间，并且时时差值超过了1分钟，则为异常数据
        if (timeDate.after(nowDate)) {
            // A time at most 60,000 ms ahead of now is treated as the current week.
            if (Math.abs(timeMillis - nowTime) > 60 * 1000L) {
                return TimeSortedType.FUTURE;
            }
            return TimeSortedType.CURRENT_WEEK;
        }
        // 返回当前微吧时间所在星期一的零时零分零秒并与当前微吧时间比较，如果在这之后，则在当前周
        Calendar weekDayCal = Calendar.getInstance();
        weekDayCal.setTime(nowDate);
        // 星期日归入上一周
        if (weekDayCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Moving a Sunday back a day makes the MONDAY set below land on the preceding Monday,
            // whether the calendar's week starts on Sunday or on Monday.
            weekDayCal.setTimeInMillis(nowDate.getTime() - 86400000);
        }
        weekDayCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        weekDayCal.set(Calendar.HOUR, 0);
        // HOUR_OF_DAY is set after HOUR, so midnight wins.
        weekDayCal.set(Calendar.HOUR_OF_DAY, 0);
        weekDayCal.set(Calendar.MINUTE, 0);
        weekDayCal.set(Calendar.SECOND, 0);
        // Strictly after Monday 00:00:00 of this week counts as the current week.
        if (weekDayCal.getTime().before(timeDate))
            return TimeSortedType.CURRENT_WEEK;
        // 返回当前微吧时间所在月份的第一天凌晨零时零分零秒并与当前微吧时间比较，如果在这之后，则在该月的月初
        Calendar monthDayCal = Calendar.getInstance();
        monthDayCal.setTime(nowDate);
        // Midnight on the first of this month; later times that are not in this week fall here.
        monthDayCal.set(monthDayCal.get(Calendar.YEAR), monthDayCal.get(Calendar.MONTH), 1, 0, 0, 0);
        if (monthDayCal.getTime().before(timeDate))
            return TimeSortedType.CURRENT_MONTH_EARLY_STAGE;
        int timeMonth;
        // 获取当前微吧时间
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(nowDate);

        int timeDateMonth = timeCal.get(Calendar.MONTH);
        int timeDateYear = timeCal.get(Calendar.YEAR);
        timeCal.setTime(timeDate);
        int tarDateMonth = timeCal.get(Calendar.MONTH);
        // year * 12 + month gives a running month index, so January against the previous December
        // differs by exactly 1 across the year boundary.
        int tarDateYear = timeCal.get(Calendar.YEAR);

        // 计算出当前微吧时间的年和月的累加值
        timeMonth = timeDateYear * 12 + timeDateMonth;
        // 计算出比较时间的年和月的累加值
        tarDateMonth = tarDateYear * 12 + tarDateMonth;
        // 如果时间比较值的时间只比当前微吧时间差一个月
        if (timeMonth - tarDateMonth == 1) {
            // 根据上周的时间范围，来确定上个月的月初的所占的分类
            Calendar calendar1 = java.util.Calendar.getInstance();
            Calendar lastWeekMonDateCal = null;
            Calendar lastWeekSunDateCal = null;
            // 获取目前的日期
            calendar1.setTimeInMillis(System.currentTimeMillis());
            int day = calendar1.get(java.util.Calendar.DAY_OF_WEEK);
            // Despite the names, both branches give the Monday and Sunday of the week containing
            // today. On Sunday the end is today, and the start is 7 days minus one second earlier;
            // otherwise the start is day - 2 days back, where Monday is 2.
            if (calendar1.get(java.util.Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)// 周日
            {
                lastWeekSunDateCal = Calendar.getInstance();
                lastWeekSunDateCal.setTime(calendar1.getTime());
                lastWeekSunDateCal.set(Calendar.HOUR, 23);
                lastWeekSunDateCal.set(Calendar.MINUTE, 59);
                lastWeekSunDateCal.set(Calendar.SECOND, 59);

                lastWeekMonDateCal = Calendar.getInstance();
                lastWeekMonDateCal.setTimeInMillis(lastWeekSunDateCal.getTimeInMillis() - 7 * 24 * 60 * 60 * 1000
                        + 1000);

            } else {
                lastWeekMonDateCal = Calendar.getInstance();
                // Wednesday is 4, so the start is 2 days back at the same clock time; the end is 7
                // days minus one second later. Both products fit in int.
                lastWeekMonDateCal.setTimeInMillis(calendar1.getTimeInMillis() - (day - 2) * 24 * 60 * 60 * 1000);
                lastWeekSunDateCal = Calendar.getInstance();
                lastWeekSunDateCal.setTimeInMillis(lastWeekMonDateCal.getTimeInMillis() + 7 * 24 * 60 * 60 * 1000
                        - 1000);
            }
            // LAST_MONTH_EARLY_STAGE is chosen when that week spans two months and today lies in
            // the month of its Sunday; any other time one month back is LAST_MONTH.
            int LastWeekMonDateMonth = lastWeekMonDateCal.get(Calendar.MONTH);
            int lastWeekSunDateMonth = lastWeekSunDateCal.get(Calendar.MONTH);

            int zoneMonth = calendar1.get(java.util.Calendar.MONTH);

            // 如果本周跨越了月份，则为上个月的月初
            if (LastWeekMonDateMonth != lastWeekSunDateMonth
                    & zoneMonth == lastWeekSunDateMonth) {
                return TimeSortedType.LAST_MONTH_EARLY_STAGE;
            }
            // 如果是当前微吧时间所在的月份刚过，则分类在上个月
            return TimeSortedType.LAST_MONTH;
        }
        // 中间空出来一个月的仅仅归为更早
        else if (timeMonth - tarDateMonth >= 2) {
            // Two or more months back is BEFORE_LAST_MONTH; a month difference of zero or less
            // falls through to DEFAULT.
            return TimeSortedType.BEFORE_LAST_MONTH;
        }
        // 如果都不符合则暂时处理为更早时间
        //暂时不处理，页面不展示
        return TimeSortedType.DEFAULT;
    }

    /** classifyTime for a boxed time; null counts as no time (DEFAULT). */
    public static TimeSortedType getTimeSortedType(Long timeMillis) {
        return classifyTime(timeMillis == null ? 0L : timeMillis);
    }
}
