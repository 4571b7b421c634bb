/*
 * Callback for a wheel's new current index; it gets the wheel and that index.
 */
package com.prirarix.whistle.common.widget.spinnerwheel;

/**
 * Told each time the current item of a wheel changes, while scrolling or from setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int newValue);
}
