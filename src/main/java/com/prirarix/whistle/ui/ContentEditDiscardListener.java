/*
 * Handles the discard button of the notice content editor. Unchanged text cancels at once. Changed
 * text opens a centered dialog: its confirm listener cancels and finishes, and the other button,
 * given null, leaves the editor open.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * "Discard" closes the editor without a result; changed text is only dropped after a
 * confirmation.
 */
final class ContentEditDiscardListener implements View.OnClickListener {
    final NoticeContentEditActivity activity;

    ContentEditDiscardListener(NoticeContentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // isContentChanged is a static helper that takes the activity, so the check runs on the
        // field values at tap time.
        if (!NoticeContentEditActivity.isContentChanged(activity)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        WhistleUtils.showCenterDialog(activity, R.string.tips, R.string.are_you_sure_to_abandon_the_change,
                R.string.cancel, R.string.ok, false, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                });
    }
}
