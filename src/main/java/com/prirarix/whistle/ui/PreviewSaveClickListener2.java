/*
 * Hands the save to AlbumPreviewActivity's static saveCurrentImage with its activity; all the work
 * happens there.
 */
package com.prirarix.whistle.ui;

import android.view.View;

/**
 * Saves the image shown to the phone's pictures.
 */
final class PreviewSaveClickListener2 implements View.OnClickListener {
    final AlbumPreviewActivity activity;

    PreviewSaveClickListener2(AlbumPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlbumPreviewActivity.saveCurrentImage(activity);
    }
}
