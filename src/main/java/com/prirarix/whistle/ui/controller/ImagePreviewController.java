/*
 * imageList backs an ImagePagerAdapter that builds one page per image and loads it through
 * Universal Image Loader. The layout flags (cropMode, fixedDisplaySize, displayWidth,
 * displayHeight, singleTapExit, viewConfig) are read only when a page is built. Set them before
 * setImageList so every page uses them.
 */
package com.prirarix.whistle.ui.controller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.whistle.widget.AnanViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of images (URLs or local paths) one per page. A tap closes the screen unless
 * singleTapExit is off. In crop mode each image fills a frame of displayWidth x displayHeight
 * (fixedDisplaySize) instead of fitting the page.
 */
public class ImagePreviewController extends BaseController {

    /** Whether the pages take touches at all. */
    public static final class ViewConfig {
        public boolean enabled = true;
    }

    public final ViewConfig viewConfig = new ViewConfig();

    public int displayWidth;

    public int displayHeight;

    public boolean fixedDisplaySize = false;

    public boolean cropMode = false;

    public boolean singleTapExit = true;

    final AnanViewPager viewPager;

    /**
     * The controller's own list of images; setImageList replaces its contents instead of keeping
     * the caller's list.
     */
    final List<String> imageList = new ArrayList<String>();

    public ImagePreviewController(Activity activity, AnanViewPager viewPager) {
        super(activity, viewPager);
        this.viewPager = viewPager;
        viewPager.setAdapter(new ImagePagerAdapter());
    }

    public void setImageList(List<String> images) {
        imageList.clear();
        if (images != null) {
            imageList.addAll(images);
        }
        // The adapter must be told after each change, or the pager keeps showing stale pages.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Pages to the given image; an image not in the list leaves the first page shown.
     */
    public void setCurrentImage(String image) {
        int position = imageList.indexOf(image);
        // Passing false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(position == -1 ? 0 : position, false);
    }

    public String getCurrentImage() {
        if (imageList.isEmpty()) {
            return null;
        }
        // getCurrentItem is a valid index while the list is non-empty, since the pager has exactly
        // imageList.size() pages.
        return imageList.get(viewPager.getCurrentItem());
    }

    static String toUri(String image) {
        if (image.startsWith("/")) {
            return ImageDownloader.Scheme.FILE.wrap(image);
        }
        return image;
    }

    final class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, since instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(activity);
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(cropMode ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            // A fixed size centres a displayWidth x displayHeight frame; otherwise the image fills
            // the page.
            FrameLayout.LayoutParams params = fixedDisplaySize
                    ? new FrameLayout.LayoutParams(displayWidth, displayHeight, Gravity.CENTER)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            page.addView(imageView, params);
            // With touches disabled, no tap listener is set, and the page itself is disabled
            // below.
            if (viewConfig.enabled && singleTapExit) {
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }
            page.setEnabled(viewConfig.enabled);
            // Loading is asynchronous; the image appears in this ImageView later.
            ImageLoader.getInstance().displayImage(toUri(imageList.get(position)), imageView);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
