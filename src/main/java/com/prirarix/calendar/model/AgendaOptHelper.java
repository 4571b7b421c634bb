/*
 * Maps the integer option values stored in AgendaBean to display texts through fixed arrays. The
 * one exception is the calendar type names, which come from CalendarTypeManager at call time.
 */
package com.prirarix.calendar.model;

import android.content.Context;

import java.util.List;

/**
 * The option texts of an agenda, indexed by the values stored in AgendaBean: type, repeats
 * (none, daily, weekly, every two weeks, monthly, yearly) and remind.
 */
public final class AgendaOptHelper {
    /**
     * Positions match CalendarDataManager.REPEAT_STEPS, so index 4 both reads 每月 and steps one
     * month.
     */
    private static final String[] REPEAT = {"不重复", "每天", "每周", "每两周", "每月", "每年"};
    private static final String[] NOTIFY = {"不提醒", "日程开始时", "提前5分钟", "提前10分钟", "提前15分钟",
            "提前30分钟", "提前1小时", "提前1天", "提前2天", "提前1周"};
    private static final String[] NOTIFY_FULL_DAY = {"不提醒", "当天（09:00）", "当天（08:00）", "当天（07:00）",
            "提前1天（20:00）", "提前1天（18:00）", "提前1天（12:00）", "提前1天（09:00）", "提前2天（09:00）", "提前1周（09:00）"};
    private static final String[] NOTIFY_TODO = {"不提醒", "今天（18:00）", "明天（09:00）", "自定义时间"};

    private AgendaOptHelper() {
    }

    /**
     * The names of the calendar types, by type.
     */
    public static String[] getTypeText(Context context) {
        // Position i holds the name for type i, so the array has to be fetched again after the
        // type list changes.
        List<String> names = CalendarTypeManager.getInstance(context).getCustomNameList();
        return names.toArray(new String[names.size()]);
    }

    public static String[] getRepeatText(Context context) {
        // Returns the shared array itself, so writing into it changes the texts for every later
        // caller.
        return REPEAT;
    }

    public static String[] getNotifyText(Context context) {
        return NOTIFY;
    }

    public static String[] getNotifyFullDayText(Context context) {
        return NOTIFY_FULL_DAY;
    }

    public static String[] getNotifyTodoText(Context context) {
        return NOTIFY_TODO;
    }
}
