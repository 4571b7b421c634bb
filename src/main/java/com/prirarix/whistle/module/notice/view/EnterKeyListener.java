/*
 * Swallows editor actions that carry an Enter key event (key code 66), while IME actions that
 * arrive without a key event are passed on unhandled.
 */
package com.prirarix.whistle.module.notice.view;

import android.view.KeyEvent;
import android.widget.TextView;

final class EnterKeyListener implements TextView.OnEditorActionListener {
    final NoticePublishActivity activity;

    EnterKeyListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return event != null && event.getKeyCode() == 66;
    }
}
