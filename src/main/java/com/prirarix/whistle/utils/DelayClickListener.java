/*
 * Debounce base class: subclasses put their action in onDelayedClick, and onClick passes a click
 * on only when delayTime has passed since the last accepted one.
 */
package com.prirarix.whistle.utils;

import android.view.View;

/**
 * Ignores a click that comes within delayTime ms of the last one that went through. Setting
 * lastClickTime to 0 lets the next click through at once.
 */
public abstract class DelayClickListener implements View.OnClickListener {
    /** Time of the last click that went through, in ms; 0 for none. */
    public long lastClickTime;
    /** Clicks closer than this to the last one are dropped, in ms. */
    public long delayTime = 1000;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // With delayTime 1000, clicks at 5000 and 5600 ms differ by 600, so the second is dropped;
        // a click at 6000 differs by exactly 1000 and goes through.
        if (lastClickTime != 0 && now - lastClickTime < delayTime) {
            return;
        }
        lastClickTime = now;
        onDelayedClick(v);
    }

    public abstract void onDelayedClick(View v);
}
