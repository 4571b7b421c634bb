/*
 * Throttled click handler that finishes the activity held in its SubscribeClickListener owner's
 * context, which it casts, so that context must be an AppDetailActivity.
 */
package com.prirarix.whistle.common.listener;

import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.module.appcenter.view.AppDetailActivity;

final class AppDetailFinishListener extends ThrottleClickListener {
    final SubscribeClickListener owner;

    AppDetailFinishListener(SubscribeClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onContinuousClick(View v) {
        ((AppDetailActivity) owner.context).finish();
    }
}
