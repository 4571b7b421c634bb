/*
 * Shows a popup window centered over a given anchor view's window when run, so showing it can be
 * posted for later.
 */
package com.prirarix.whistle.common.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public final class ShowPopupRunnable implements Runnable {
    final NoticePublishOptions options;
    final PopupWindow window;
    final View anchor;

    public ShowPopupRunnable(NoticePublishOptions options, PopupWindow window, View anchor) {
        this.options = options;
        this.window = window;
        this.anchor = anchor;
    }


    @Override
    public final void run() {
        // CENTER with zero offsets centers the popup in the anchor's window, not next to the
        // anchor view.
        this.window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
