/*
 * Handles the title bar cancel button: the keyboard is hidden first; unsaved changes then bring up
 * the cancel popup, with the editor passed as the activity to close, while an unchanged editor
 * closes at once.
 */
package com.prirarix.whistle.module.notice.view;

import android.view.View;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Title bar "cancel": like back, it asks what to do with unsaved work, or just closes.
 */
final class CancelClickListener implements View.OnClickListener {
    final NoticePublishActivity activity;

    CancelClickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        WhistleUtils.hideSoftInput(activity);
        if (activity.hasUnsavedChanges()) {
            NoticePublishActivity.showCancelPopupFor(activity, activity);
        } else {
            activity.finish();
        }
    }
}
