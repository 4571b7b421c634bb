/*
 * A plain serializable holder for one row of the agenda table, shared by the list screens, the
 * edit route and CalendarDataManager, which converts its times between milliseconds and seconds on
 * the way in and out. Its natural order sorts by start time and then by id.
 */
package com.prirarix.calendar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One agenda (agendaType 0) or to-do (agendaType 1, no time).
 * On screen startTime, endTime, customRemind and repeatEndTime are milliseconds; in the database
 * and from the server they are seconds. finishTime, finishDays and delDays are always seconds.
 * type is the position of the agenda's calendar type in CalendarTypeManager's list (0 = system
 * calendar). An occurrence of a repeating agenda carries the whole series as raw.
 */
public class AgendaBean implements Serializable, Comparable<AgendaBean> {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until CalendarDataManager.addAgenda stores the bean; AgendaItemClickListener ignores
     * taps on beans with id 0.
     */
    private long id;
    private String title = "";
    private String location = "";
    private String remark = "";
    private boolean fullDay;
    /**
     * Defaults to 1, the first type after the system calendar at position 0.
     */
    private int type = 1;
    private int agendaType;
    /**
     * Index into AgendaOptHelper's repeat texts and CalendarDataManager's REPEAT_STEPS; 0 means no
     * repeat.
     */
    private int repeats;
    /**
     * Index into one of AgendaOptHelper's notify lists.
     */
    private int remind;
    private int importance;
    private long startTime;
    /**
     * 0 means no end; an occurrence gets the series' duration only when this is set.
     */
    private long endTime;
    private long customRemind;
    /**
     * 0 means the series never ends; otherwise no occurrence at or after this time is produced.
     */
    private long repeatEndTime;
    /**
     * 1 means finished and 0 open, as isFinish reads it; occurrences get theirs from finishDays.
     */
    private int state;
    private long finishTime;
    /**
     * Holds occurrence start times in seconds, which are matched by calendar day, not by exact
     * second.
     */
    private List<Long> finishDays = new ArrayList<>();
    private List<Long> delDays = new ArrayList<>();
    private String sourceFrom;
    /**
     * Set on occurrences made by CalendarDataManager.getMonthAgendas, pointing at the stored
     * series; it stays null for beans read straight from the table.
     */
    private AgendaBean raw;
    private boolean isTimeDivider;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isFullDay() {
        return fullDay;
    }

    public void setFullDay(boolean fullDay) {
        this.fullDay = fullDay;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAgendaType() {
        return agendaType;
    }

    public void setAgendaType(int agendaType) {
        this.agendaType = agendaType;
    }

    public int getRepeats() {
        return repeats;
    }

    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCustomRemind() {
        return customRemind;
    }

    public void setCustomRemind(long customRemind) {
        this.customRemind = customRemind;
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    public void setRepeatEndTime(long repeatEndTime) {
        this.repeatEndTime = repeatEndTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFinish() {
        return state == 1;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public List<Long> getFinishDays() {
        return finishDays;
    }

    public void setFinishDays(List<Long> finishDays) {
        this.finishDays = finishDays;
    }

    public List<Long> getDelDays() {
        return delDays;
    }

    public void setDelDays(List<Long> delDays) {
        this.delDays = delDays;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public AgendaBean getRaw() {
        return raw;
    }

    public void setRaw(AgendaBean raw) {
        this.raw = raw;
    }

    public boolean isTimeDivider() {
        return isTimeDivider;
    }

    public void setIsTimeDivider(boolean isTimeDivider) {
        this.isTimeDivider = isTimeDivider;
    }

    /**
     * Earlier start first; to-dos (start 0) in the order they were created.
     */
    @Override
    public int compareTo(AgendaBean other) {
        // Compares with < rather than returning a difference, which for long values could overflow
        // an int.
        if (startTime != other.startTime) {
            return startTime < other.startTime ? -1 : 1;
        }
        // Equal starts fall back to id, so two to-dos with start 0 sort by insertion order;
        // occurrences of one series share an id and tie only when they also share a start.
        return id < other.id ? -1 : id == other.id ? 0 : 1;
    }
}
