/*
 * Tapping the link text reopens the link dialog; nameDialogShown blocks a second dialog while one
 * is already up.
 */
package com.prirarix.whistle.module.notice.view;

import android.view.View;

/**
 * A tap on the link page's link opens the link dialog to change it.
 */
final class LinkTextClickListener implements View.OnClickListener {
    final NoticePublishActivity activity;

    LinkTextClickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.nameDialogShown) {
            activity.showNameDialog();
        }
    }
}
