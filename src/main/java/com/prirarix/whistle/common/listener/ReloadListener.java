/*
 * Throttled click handler that reruns the search in its AppStatusClickListener owner's appView;
 * the owner builds it only when appView is non-null.
 */
package com.prirarix.whistle.common.listener;

import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;

final class ReloadListener extends ThrottleClickListener {
    final AppStatusClickListener owner;

    ReloadListener(AppStatusClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onContinuousClick(View v) {
        owner.appView.retrySearch();
    }
}
