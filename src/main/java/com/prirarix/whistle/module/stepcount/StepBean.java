/*
 * Holds one day's step count; equals and hashCode use only the time, so beans with equal times but
 * different steps count as one set or map entry.
 */
package com.prirarix.whistle.module.stepcount;

import java.io.Serializable;
import java.util.Date;

/**
 * 某一天的计步数据，time为当天零点
 */
public class StepBean implements Serializable {

    private int steps;

    private Date time;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = new Date(time);
    }

    /**
     * 同一天的数据视为同一条
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StepBean)) {
            return false;
        }
        StepBean other = (StepBean) o;
        // Matches only to the exact millisecond, so both beans need the same day-start value.
        return time == null ? other.time == null : time.equals(other.time);
    }

    @Override
    public int hashCode() {
        return time == null ? 0 : time.hashCode();
    }
}
