/*
 * On each page change, writes the 1-based page number over the image count; position 0 of 4 images
 * shows "1/4".
 */
package com.prirarix.whistle.ui;

import android.support.v4.view.ViewPager;

/**
 * Keeps the "n/total" counter in step with the page shown.
 */
final class PagePositionListener extends ViewPager.SimpleOnPageChangeListener {
    final ImagePreviewActivity activity;

    PagePositionListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.positionText.setText((position + 1) + "/" + activity.imageList.size());
    }
}
