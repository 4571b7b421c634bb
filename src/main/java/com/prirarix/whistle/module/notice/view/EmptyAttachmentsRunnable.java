/*
 * Posted after loading a draft with no attachments; it refreshes the drawer's default panel unless
 * the activity is already finishing when it runs.
 */
package com.prirarix.whistle.module.notice.view;

/**
 * After a load without attachments the drawer shows its "add attachment" panel.
 */
final class EmptyAttachmentsRunnable implements Runnable {
    final NoticePublishActivity activity;

    EmptyAttachmentsRunnable(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.updateAttachmentDefault();
        }
    }
}
