/*
 * Shared focus listener of the editor's inputs; only gaining focus matters, and it then makes
 * NoticePublishActivity recompute the keyboard bar's previous and next buttons.
 */
package com.prirarix.whistle.module.notice.view;

import android.view.View;

/**
 * An input that gains focus refreshes the previous/next buttons of the keyboard bar.
 */
final class FocusListener implements View.OnFocusChangeListener {
    final NoticePublishActivity activity;

    FocusListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            NoticePublishActivity.updateSelectButtons(activity);
        }
    }
}
