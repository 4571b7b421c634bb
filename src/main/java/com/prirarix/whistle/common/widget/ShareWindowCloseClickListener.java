/*
 * Dismisses the share window directly on click, skipping closeAnimated, so its items are not slid
 * out first.
 */
package com.prirarix.whistle.common.widget;

import android.view.View;

/**
 * Close button of the share window: dismisses it at once, without the exit animation.
 */
public final class ShareWindowCloseClickListener implements View.OnClickListener {
    final SharePopupWindow window;

    public ShareWindowCloseClickListener(SharePopupWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
    }
}
