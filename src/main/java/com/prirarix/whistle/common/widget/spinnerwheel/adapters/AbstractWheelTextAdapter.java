/*
 * Base for the wheels' item sources. Subclasses supply the count and texts and call
 * notifyDataChanged after changing them. That call reaches every wheel registered through
 * setViewAdapter.
 */
package com.prirarix.whistle.common.widget.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Wheel adapter whose items are texts; the wheel draws getItemText for each visible index.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    /**
     * Holds the wheels' observers; a wheel registers here when given this adapter and leaves when
     * given another.
     */
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    /**
     * Text of the item at index, or null when the index is outside the items.
     */
    public abstract CharSequence getItemText(int index);

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    protected void notifyDataChanged() {
        observable.notifyChanged();
    }
}
