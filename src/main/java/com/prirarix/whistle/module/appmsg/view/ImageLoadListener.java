/*
 * Universal Image Loader callback for one message image in AppMessageDetailActivity. Only the
 * completion hook is overridden.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Once an image has loaded, sizes its view to the container width with the image's aspect ratio.
 */
final class ImageLoadListener extends SimpleImageLoadingListener {
    final AppMessageDetailActivity activity;
    final ImageView imageView;

    ImageLoadListener(AppMessageDetailActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A missing bitmap or a zero width gives no ratio, so the layout is left unchanged.
        if (loadedImage == null || loadedImage.getWidth() == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int width = imageView.getWidth();
        // Before the view is laid out its width is 0, so the screen width is used instead.
        if (width <= 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
        }
        // The height follows the image's aspect ratio: a 1080 px wide view with an 800×600 image
        // gets 1080 × 600 / 800 = 810 px. FIT_XY then stretches the bitmap to fill exactly that
        // box.
        lp.height = (int) (width * (float) loadedImage.getHeight() / loadedImage.getWidth());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(lp);
    }
}
