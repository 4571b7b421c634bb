/*
 * Collects a placeholder resource, a corner radius and an optional size; build turns them into
 * Universal Image Loader options whose displayer is a WSHeadDisplayer with presence true.
 */
package com.prirarix.whistle.common.utils.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Options for head images with a placeholder, rounded corners and, when set, a display size.
 */
public final class DisplayOptionsBuilder {
    private final int defaultImageRes;
    private final int cornerRadius;
    /**
     * Zero keeps the decoded size; set these before calling build, because build copies them into
     * the displayer.
     */
    public int imageWidth;
    public int imageHeight;

    public DisplayOptionsBuilder(int defaultImageRes, int cornerRadius) {
        this.defaultImageRes = defaultImageRes;
        this.cornerRadius = cornerRadius;
    }

    public DisplayImageOptions build() {
        // The same placeholder is shown while loading, for an empty uri and on failure; RGB_565
        // uses half the memory of ARGB_8888 but has no alpha.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes)
                .showImageOnFail(defaultImageRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new WSHeadDisplayer(true, cornerRadius, imageWidth, imageHeight))
                .build();
    }
}
