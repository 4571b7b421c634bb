/*
 * Removes a NoticeFileView from NoticePublishActivity when the delete item of its popup is tapped,
 * then closes that popup.
 */
package com.prirarix.whistle.common.widget;

import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

final class NoticeFileDeleteListener implements View.OnClickListener {
    final NoticeFileView fileView;
    final PopupWindow window;
    final NoticePublishActivity activity;

    NoticeFileDeleteListener(NoticeFileView fileView, NoticePublishActivity activity, PopupWindow window) {

        this.fileView = fileView;
        this.activity = activity;
        this.window = window;
    }

    @Override
    public final void onClick(View view) {
        // The view is removed through the activity first, so the popup closes only after the
        // removal call returns.
        this.activity.removeFileView(this.fileView);
        this.window.dismiss();
    }
}
