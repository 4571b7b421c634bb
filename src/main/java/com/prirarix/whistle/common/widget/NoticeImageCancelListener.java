/*
 * Closes the image's delete-or-cancel popup without removing anything.
 */
package com.prirarix.whistle.common.widget;

import android.view.View;
import android.widget.PopupWindow;

final class NoticeImageCancelListener implements View.OnClickListener {
    final NoticeImageView imageView;
    final PopupWindow window;

    NoticeImageCancelListener(NoticeImageView imageView, PopupWindow window) {
        this.imageView = imageView;
        this.window = window;
    }

    @Override
    public final void onClick(View view) {
        // Only the popup closes, and the image view is left in place.
        this.window.dismiss();
    }
}
