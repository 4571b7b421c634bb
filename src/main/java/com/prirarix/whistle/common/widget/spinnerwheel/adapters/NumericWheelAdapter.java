/*
 * Maps wheel index i to the number minValue + i, shown as text.
 */
package com.prirarix.whistle.common.widget.spinnerwheel.adapters;

import android.content.Context;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue, each shown through the format.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // With format %02d, value 5 shows as 05; without a format it is plain decimal.
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    public void setMaxValue(int maxValue) {
        // Wheels are notified: with minValue 1 and maxValue lowered from 31 to 30, a wheel on
        // index 30 moves to 29.
        this.maxValue = maxValue;
        notifyDataChanged();
    }
}
