package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.common.entity.LocalImageInfo;

import java.util.ArrayList;

/**
 * Images picked from the albums are added to the picture attachments.
 */
final class PicPickListener implements AlbumManager.MultiPickCallback {
    final NoticePublishActivity activity;

    PicPickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImagesPicked(ArrayList<LocalImageInfo> images) {
        NoticePublishActivity.addPickedImages(activity, images);
    }
}
