/*
 * Click listener created for each image of a message; index is that image's position in
 * activity.imagePaths.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.view.View;

import com.prirarix.whistle.common.utils.AppSettingsUtils;

import java.util.ArrayList;

/**
 * Opens the message's images in the image viewer, starting at the tapped one.
 */
final class ImageClickListener implements View.OnClickListener {
    final AppMessageDetailActivity activity;
    final int index;

    ImageClickListener(AppMessageDetailActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // A new ArrayList copy of imagePaths is passed to the viewer together with the tapped view
        // and the index.
        AppSettingsUtils.openImageViewer(activity, new ArrayList<String>(activity.imagePaths), v, index);
    }
}
