/*
 * Gson exclusion rule that works on each field's declared type. Fields typed SelectFilterBean, or
 * typed exactly as the runtime class of the given SelectionManager, are left out. No class is ever
 * skipped as a whole.
 */
package com.prirarix.whistle.common.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.prirarix.whistle.common.entity.SelectFilterBean;

/**
 * Writes the saved filter values without the filter group each value points back to (the group
 * lists the values again) and without the selection manager.
 */
public final class FilterExclusionStrategy implements ExclusionStrategy {
    private final SelectionManager selectionManager;

    public FilterExclusionStrategy(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // The types are compared by identity, so a field declared with a supertype or subclass of
        // either type is still written.
        return f.getDeclaredClass() == SelectFilterBean.class
                || f.getDeclaredClass() == selectionManager.getClass();
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
