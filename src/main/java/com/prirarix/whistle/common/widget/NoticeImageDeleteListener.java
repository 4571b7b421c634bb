/*
 * Removes a NoticeImageView from NoticePublishActivity when the delete item of its popup is
 * tapped, then closes that popup.
 */
package com.prirarix.whistle.common.widget;

import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

final class NoticeImageDeleteListener implements View.OnClickListener {
    final NoticeImageView imageView;
    final PopupWindow window;
    final NoticePublishActivity activity;

    NoticeImageDeleteListener(NoticeImageView imageView, NoticePublishActivity activity, PopupWindow window) {

        this.imageView = imageView;
        this.activity = activity;
        this.window = window;
    }

    @Override
    public final void onClick(View view) {
        // The view is removed through the activity first, so the popup closes only after the
        // removal call returns.
        this.activity.removeImageView(this.imageView);
        this.window.dismiss();
    }
}
