/*
 * Give-up button of the cancel popup: it dismisses the popup, then finishes target, the activity
 * handed in when the popup was built, which for the editor's cancel button is the editor itself.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * "Give up" in the cancel popup: the draft, already cleared when the popup opened, stays gone and
 * the screen closes.
 */
final class GiveUpClickListener implements View.OnClickListener {
    final NoticePublishActivity activity;
    final PopupWindow popupWindow;
    final Activity target;

    GiveUpClickListener(NoticePublishActivity activity, PopupWindow popupWindow, Activity target) {
        this.activity = activity;
        this.popupWindow = popupWindow;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        popupWindow.dismiss();
        target.finish();
    }
}
