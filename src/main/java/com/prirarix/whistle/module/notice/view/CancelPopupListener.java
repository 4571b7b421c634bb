/*
 * Dismiss button of the cancel popup: it only closes the popup, so the editor and its content stay
 * as they are; the popup's other button, GiveUpClickListener, closes the editor.
 */
package com.prirarix.whistle.module.notice.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * "Cancel" in the cancel popup: closes the popup and stays in the editor.
 */
final class CancelPopupListener implements View.OnClickListener {
    final NoticePublishActivity activity;
    final PopupWindow popupWindow;

    CancelPopupListener(NoticePublishActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        popupWindow.dismiss();
    }
}
