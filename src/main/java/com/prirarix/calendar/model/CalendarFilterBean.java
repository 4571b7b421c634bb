/*
 * A plain holder that carries the popup's filter choice to the list; filterList is fixed when
 * built, while noFilter starts false and is set afterwards.
 */
package com.prirarix.calendar.model;

import java.util.List;

/**
 * The calendar types the list shows, posted by CalendarFilterPopup: filterList holds the checked
 * type positions, noFilter is true when all types are checked.
 */
public class CalendarFilterBean {
    /**
     * Kept as passed, not copied, so later changes by the caller show through getFilterList.
     */
    private final List<Integer> filterList;
    private boolean noFilter;

    public CalendarFilterBean(List<Integer> filterList) {
        this.filterList = filterList;
    }

    public List<Integer> getFilterList() {
        return filterList;
    }

    public boolean isNoFilter() {
        return noFilter;
    }

    public void setNoFilter(boolean noFilter) {
        this.noFilter = noFilter;
    }
}
