/*
 * Exposes an array's elements as wheel items, by index.
 */
package com.prirarix.whistle.common.widget.spinnerwheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // A CharSequence is returned as is, keeping any styling; a null element shows as the
            // text null.
            return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
        }
        return null;
    }

    /**
     * Position of the item equal to the given one, or -1 when there is none.
     */
    public int indexOf(T item) {
        for (int i = 0; i < items.length; i++) {
            // Compares with equals, with null matching null, and returns the first match: for {a,
            // b, a}, indexOf(a) is 0.
            if (items[i] == null ? item == null : items[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public void setItems(T[] items) {
        // Wheels reading this adapter are told, so they clamp their current item to the new
        // length.
        this.items = items;
        notifyDataChanged();
    }
}
