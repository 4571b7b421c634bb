/*
 * Shows an app icon as a circle for Universal Image Loader, preferring a rounded bitmap already in
 * the memory cache under the key the head view derives from the app. RoundAppIconProcessor stores
 * its rounded result under that same key, so both must be built with the same view and app for the
 * cache to be hit.
 */
package com.prirarix.whistle.common.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Displays an app icon rounded into a circle, reusing the rounded bitmap already in the memory
 * cache if one exists.
 */
public final class RoundAppIconDisplayer implements BitmapDisplayer {
    final CustomHeadView headView;

    final AppBean appBean;

    public RoundAppIconDisplayer(CustomHeadView headView, AppBean appBean) {
        this.headView = headView;
        this.appBean = appBean;
    }

    @Override
    public final void display(Bitmap bitmap, ImageAware imageAware,
            LoadedFrom loadedFrom) {
        Bitmap cached =
                ImageLoader.getInstance().getMemoryCache().get(this.headView.generateCacheKey(this.appBean));
        // A cache hit wins over the bitmap just loaded. On a miss the loaded bitmap is rounded
        // here and not cached; for example, width 45 gives radius 22 after the integer halving.
        if (cached == null) {
            // Corner radius is half the width, so a square bitmap becomes a circle.
            imageAware.setImageBitmap(WhistleUtils.toRoundedCorners(bitmap,
                    bitmap.getWidth(), (float) (bitmap.getWidth() / 2)));
            return;
        }
        imageAware.setImageBitmap(cached);
    }
}
