/*
 * Closes the file's delete-or-cancel popup without removing anything.
 */
package com.prirarix.whistle.common.widget;

import android.view.View;
import android.widget.PopupWindow;

final class NoticeFileCancelListener implements View.OnClickListener {
    final NoticeFileView fileView;
    final PopupWindow window;

    NoticeFileCancelListener(NoticeFileView fileView, PopupWindow window) {
        this.fileView = fileView;
        this.window = window;
    }

    @Override
    public final void onClick(View view) {
        // Only the popup closes, and the file view is left in place.
        this.window.dismiss();
    }
}
