package com.prirarix.whistle.module.preview.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Replaces the cached (possibly small) head bitmap with the full-size one once it has loaded.
 */
final class HeadLoadListener extends SimpleImageLoadingListener {
    final HeadPreviewActivity activity;

    HeadLoadListener(HeadPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && !activity.isFinishing()) {
            activity.headImage.setImageBitmap(loadedImage);
        }
    }
}
