/*
 * Click handler that closes both a popup window and a dialog, each only if it is still showing.
 */
package com.prirarix.whistle.common.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

public final class DismissBothClickListener implements View.OnClickListener {
    final NoticePublishOptions options;
    final PopupWindow window;
    final Dialog dialog;

    public DismissBothClickListener(NoticePublishOptions options, PopupWindow window, Dialog dialog) {
        this.options = options;
        this.window = window;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The popup closes before the dialog, and each check leaves an already closed one
        // untouched.
        if (this.window.isShowing()) {
            this.window.dismiss();
        }
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
