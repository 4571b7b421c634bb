/*
 * Posted after a draft with attachments is loaded. It checks the activity is still alive,
 * refreshes the drawer's default panel, moves the pager and its indicator dot to page 0, and opens
 * the drawer only when closed so the animation is not replayed.
 */
package com.prirarix.whistle.module.notice.view;

/**
 * After a load with attachments: the drawer is open on the first attachment page.
 */
final class AttachmentsShownRunnable implements Runnable {
    final NoticePublishActivity activity;

    AttachmentsShownRunnable(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.updateAttachmentDefault();
        activity.attachmentPager.setCurrentItem(0);
        NoticePublishActivity.selectPagerPoint(activity, 0);
        if (!activity.attachmentDrawer.isOpened()) {
            activity.attachmentDrawer.animateOpen();
        }
    }
}
