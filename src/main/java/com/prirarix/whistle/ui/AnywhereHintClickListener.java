/*
 * Wires a footer tap to loadNotices, the same call that fetches pages, so a stopped or failed load
 * can be retried by hand.
 */
package com.prirarix.whistle.ui;

import android.view.View;

/**
 * A tap on the list's footer tries the next page again.
 */
final class AnywhereHintClickListener implements View.OnClickListener {
    final CollectedNoticesActivity activity;

    AnywhereHintClickListener(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadNotices();
    }
}
