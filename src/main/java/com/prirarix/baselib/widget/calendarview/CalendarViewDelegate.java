/*
 * Holds the state that CalendarView and its grids share: today, the selection, the marked days,
 * the week start and the drawing options. CalendarView writes this state and the grids read it
 * while drawing.
 */
package com.prirarix.baselib.widget.calendarview;

import java.util.HashSet;
import java.util.Set;

/**
 * State that CalendarView shares with its month and week grids: today, the selected day, the
 * days with a scheme (a marked event), the first day of the week and the display options.
 */
public final class CalendarViewDelegate {
    final CalendarView calendarView;
    /**
     * java.util.Calendar.SUNDAY or MONDAY.
     */
    int weekStart = java.util.Calendar.SUNDAY;
    boolean showLunar;
    boolean selectToday = true;
    final int itemHeight;
    Calendar today;
    Calendar selected;
    /**
     * A HashSet, so a marked day is found by Calendar's equals and hashCode, not by identity.
     */
    final Set<Calendar> schemes = new HashSet<>();
    private final float scale;

    CalendarViewDelegate(CalendarView calendarView, int itemHeight, int defaultItemHeight) {
        this.calendarView = calendarView;
        this.itemHeight = itemHeight;
        // CalendarView passes the same value twice, so the scale it builds is 1.
        this.scale = itemHeight / (float) defaultItemHeight;
        updateToday();
        // The selection starts on today.
        selected = today;
    }

    /**
     * Re-reads today's date; true when it changed.
     */
    boolean updateToday() {
        Calendar now = Calendar.of(java.util.Calendar.getInstance());
        // Today is replaced on every call. The result only tells the caller whether the pages need
        // rebuilding.
        boolean changed = !now.equals(today);
        today = now;
        return changed;
    }

    public boolean isShowLunar() {
        return showLunar;
    }

    /**
     * Size factor for what the grids draw: the item height over the default item height.
     */
    public float getScale() {
        return scale;
    }

    boolean hasScheme(Calendar calendar) {
        return schemes.contains(calendar);
    }
}
