package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Keyboard bar "more": once the focus has left the inputs, the keyboard goes and the attachment
 * drawer opens in its place.
 */
final class SelectMoreRunnable implements Runnable {
    final NoticePublishActivity activity;

    SelectMoreRunnable(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WhistleUtils.hideSoftInput(activity);
        NoticePublishActivity.resetSelectMode(activity);
        activity.updateAttachmentDefault();
        if (!activity.attachmentDrawer.isOpened()) {
            activity.attachmentDrawer.animateOpen();
        }
    }
}
