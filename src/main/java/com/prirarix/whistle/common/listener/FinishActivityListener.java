/*
 * Throttled click handler that finishes the activity held in its AppStatusClickListener owner's
 * context; the cast requires that context to be an Activity.
 */
package com.prirarix.whistle.common.listener;

import android.app.Activity;
import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;

final class FinishActivityListener extends ThrottleClickListener {
    final AppStatusClickListener owner;

    FinishActivityListener(AppStatusClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onContinuousClick(View v) {
        ((Activity) owner.context).finish();

    }
}
