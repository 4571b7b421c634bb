/*
 * Rounds each decoded app icon for Universal Image Loader and puts the rounded copy into the
 * shared memory cache under the key the head view derives from the app, which is the key
 * RoundAppIconDisplayer reads.
 */
package com.prirarix.whistle.common.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Rounds the decoded app icon and stores the result under this view's cache key, so the displayer
 * can reuse it.
 */
public final class RoundAppIconProcessor implements BitmapProcessor {
    final CustomHeadView headView;

    final AppBean appBean;

    public RoundAppIconProcessor(CustomHeadView headView, AppBean appBean) {
        this.headView = headView;
        this.appBean = appBean;
    }

    @Override
    public final Bitmap process(Bitmap source) {
        Bitmap bitmap = null;
        // A null source is passed back as null and nothing is cached.
        if (source != null) {
            // The radius is half the width by integer division, so 101 gives 50 and a square
            // source becomes a circle; the cached bitmap and the returned one are the same object.
            bitmap = WhistleUtils.toRoundedCorners(source, source.getWidth(),
                    (float) (source.getWidth() / 2));
            ImageLoader.getInstance().getMemoryCache()
                    .put(this.headView.generateCacheKey(this.appBean), bitmap);
        }
        return bitmap;
    }
}
