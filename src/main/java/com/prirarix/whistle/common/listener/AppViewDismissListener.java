/*
 * Throttled click handler that collapses the search in its SubscribeClickListener owner's
 * appDetailView, given to the app-changed dialog in search mode.
 */
package com.prirarix.whistle.common.listener;

import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;

final class AppViewDismissListener extends ThrottleClickListener {
    final SubscribeClickListener owner;

    AppViewDismissListener(SubscribeClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onContinuousClick(View v) {
        owner.appDetailView.collapseSearch();
    }
}
