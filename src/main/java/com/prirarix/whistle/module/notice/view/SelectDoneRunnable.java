package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Keyboard bar "done": once the focus has left the inputs, the keyboard goes.
 */
final class SelectDoneRunnable implements Runnable {
    final NoticePublishActivity activity;

    SelectDoneRunnable(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WhistleUtils.hideSoftInput(activity);
        NoticePublishActivity.clearCurrentFocus(activity);
    }
}
