/*
 * Closes the dialog when the popup window this listener is registered on is dismissed, so the two
 * go away together.
 */
package com.prirarix.whistle.common.widget;

import android.app.Dialog;
import android.widget.PopupWindow;

public final class DialogDismissListener implements PopupWindow.OnDismissListener {
    final NoticePublishOptions options;
    final Dialog dialog;

    public DialogDismissListener(NoticePublishOptions options, Dialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }


    @Override
    public final void onDismiss() {
        // Skips the call when the dialog is already closed.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
