/*
 * Forwards taps to FeedBackActivity.commit and adds no logic of its own, so any change to the
 * checks belongs there.
 */
package com.prirarix.whistle.ui;

import android.view.View;

/**
 * "Commit" sends the feedback after the form's checks.
 */
final class CommitClickListener implements View.OnClickListener {
    final FeedBackActivity activity;

    CommitClickListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.commit();
    }
}
