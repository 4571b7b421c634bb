package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.app.manager.AlbumManager;

/**
 * A photo taken with the camera is added to the picture attachments.
 */
final class PhotoPickListener implements AlbumManager.CameraCallback {
    final NoticePublishActivity activity;

    PhotoPickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPhotoTaken(String path) {
        NoticePublishActivity.addTakenPhoto(activity, path);
    }
}
