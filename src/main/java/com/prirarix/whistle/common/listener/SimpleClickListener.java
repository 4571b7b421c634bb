/*
 * onContinuousClick is final and drops the view, so subclasses implement only onClicked and never
 * see which view was clicked.
 */
package com.prirarix.whistle.common.listener;

import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;

/**
 * A click that ignores quick repeats and needs no view.
 */
public abstract class SimpleClickListener extends ThrottleClickListener {

    @Override
    public final void onContinuousClick(View v) {
        onClicked();
    }

    public abstract void onClicked();
}
