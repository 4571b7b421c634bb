package com.prirarix.whistle.module.preview.view;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Head photo shown without a cached copy: if it cannot be loaded, the drawn placeholder is shown
 * instead.
 */
final class HeadDisplayListener extends SimpleImageLoadingListener {
    final HeadPreviewActivity activity;

    HeadDisplayListener(HeadPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (!activity.isFinishing()) {
            activity.createDefaultHead();
        }
    }
}
