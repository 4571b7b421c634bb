/*
 * Throttled click handler for the cancel button that asks the host fragment's backListener to go
 * back, using an interval of 500.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;

final class BackClickListener extends ThrottleClickListener {
    final AppSearchFragment3 fragment;
    BackClickListener(AppSearchFragment3 fragment) {
        super(500);
        this.fragment = fragment;
    }

    @Override
    public final void onContinuousClick(View v) {
        // backListener must be assigned by the time of the click, because it is not null-checked.
        fragment.backListener.onBack();
    }
}
