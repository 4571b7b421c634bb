/*
 * Moves focus to contentEdit and then shows the soft keyboard for it, so the user can type at
 * once.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * After the enter animation, brings up the keyboard on the content field.
 */
final class ContentEditDelayedRunnable implements Runnable {
    final NoticeContentEditActivity activity;

    ContentEditDelayedRunnable(NoticeContentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The runnable can run after the user has already left. Skipping it while finishing avoids
        // focusing views or opening a keyboard for a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        activity.contentEdit.requestFocus();
        WhistleUtils.showSoftInput2(activity, activity.contentEdit);
    }
}
