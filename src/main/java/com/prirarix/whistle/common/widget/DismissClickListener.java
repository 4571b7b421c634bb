/*
 * Tap handler for the share panel's background that plays the exit animation instead of closing
 * the popup at once.
 */
package com.prirarix.whistle.common.widget;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    final NoticeSharePopup popup;

    public DismissClickListener(NoticeSharePopup popup) {
        this.popup = popup;
    }


    @Override
    public final void onClick(View v) {
        if (this.popup.isShowing()) {
            this.popup.animateOut(popup.shareLayout);
        }
    }
}
