/*
 * Drops clicks that come within maxTime ms of the last accepted click, 1000 by default, and passes
 * the rest to onContinuousClick, which subclasses implement.
 */
package com.prirarix.baselib.listener;

import android.view.View;

public abstract class ThrottleClickListener implements View.OnClickListener {
    protected int maxTime = 1000;
    private long lastClickTime;

    public ThrottleClickListener() {
    }

    public ThrottleClickListener(int maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    public void onClick(View v) {
        if (!isContinuousClick()) {
            onContinuousClick(v);
        }
    }

    public void reset() {
        lastClickTime = 0;
    }

    private boolean isContinuousClick() {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastClickTime;
        // With maxTime 1000, a click 600 ms after the last accepted one is dropped and
        // lastClickTime stays put, so a click at 1100 ms passes; a non-positive delta also passes.
        if (0 < delta && delta < maxTime) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public abstract void onContinuousClick(View v);
}
