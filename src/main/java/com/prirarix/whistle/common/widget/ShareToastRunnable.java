/*
 * Shows the given share-result text as a toast when run. NoticeSharePopup posts it to the
 * application's main handler after a completed share.
 */
package com.prirarix.whistle.common.widget;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.common.app.WhistleApplication;

final class ShareToastRunnable implements Runnable {
    final NoticeSharePopup popup;
    final String text;

    ShareToastRunnable(NoticeSharePopup popup, String text) {
        this.popup = popup;
        this.text = text;
    }

    @Override
    public final void run() {
        WhistleApplication.getInstance();
        CustomToast.makeText(text, 0).show();
    }
}
