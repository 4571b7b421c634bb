/*
 * Shows a list of CarouselGalleryBean pictures in a ViewPager with a row of dots laid over its
 * bottom edge. setData copies the list, rebuilds the pages and the dots, and keeps the current
 * page in range. Page changes, whether swiped or automatic, recolour the dots through
 * updateIndicator. start() posts nextPage on the main-looper handler, and nextPage keeps
 * re-posting itself every INTERVAL. So the rotation runs until callers remove it from handler.
 */
package com.prirarix.whistle.common.widget.ADBanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.CarouselGalleryBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page carousel: one page per picture, a row of dots for the current page, and a move to the
 * next picture every few seconds once started. A picture with a link opens it when tapped.
 * Callers stop the rotation by clearing the handler.
 */
public class ADBannerView extends FrameLayout {
    /**
     * Delay between automatic page moves, in milliseconds.
     */
    private static final long INTERVAL = 4000;

    public Handler handler = new Handler(Looper.getMainLooper());
    private final ViewPager pager;
    private final LinearLayout indicator;
    private final List<CarouselGalleryBean> items = new ArrayList<CarouselGalleryBean>();
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 pictures, page 2 moves to (2 + 1) % 3 = 0. With one picture or
            // none, nothing moves.
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
            }
            // Re-posted whatever the item count, so the loop survives a short list and starts
            // moving again once setData gives it two or more pictures.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public ADBannerView(Context context) {
        this(context, null);
    }

    public ADBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new BannerAdapter());
        // Keeps the dots in step with every page change, including ones made by nextPage.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to nearest: dp(3) at density 1.5 is 4.5 + 0.5 = 5.0,
        // which truncates to 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the pager; null is
     * handled as an empty list.
     */
    public void setData(List<CarouselGalleryBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Because BannerAdapter.getItemPosition returns POSITION_NONE, this drops every existing
        // page and builds it again from the new items.
        pager.getAdapter().notifyDataSetChanged();
        indicator.removeAllViews();
        // A single dot is pointless, so the row shows only from two pictures on.
        indicator.setVisibility(items.size() > 1 ? VISIBLE : GONE);
        // One dot per picture; the dots have no image of their own, and updateIndicator gives each
        // its background.
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = dp(4);
            lp.rightMargin = dp(4);
            indicator.addView(dot, lp);
        }
        // Pulls the pager back when the list has shrunk, e.g. from page 4 to a 2-item list. An
        // empty list also lands here, since 0 >= 0.
        if (pager.getCurrentItem() >= items.size()) {
            pager.setCurrentItem(0, false);
        }
        updateIndicator(pager.getCurrentItem());
    }

    /**
     * (Re)starts the rotation; calling it again does not stack timers.
     */
    public void start() {
        // Removing the pending run first keeps exactly one nextPage queued however often start is
        // called.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, INTERVAL);
    }

    private void updateIndicator(int position) {
        // Only the dot whose index equals the page gets the focus drawable. A position with no
        // matching dot, such as 0 in an empty list, leaves them all normal.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setBackgroundResource(i == position
                    ? R.drawable.mainpage_banner_focus : R.drawable.mainpage_banner_normal);
        }
    }

    private final class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale on notifyDataSetChanged, so pages never show pictures from
            // an earlier list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final CarouselGalleryBean item = items.get(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtils.displayTalkImage(image, item.getPic_uri());
            // Only items with a non-empty URL get a click listener; the others are plain images.
            if (!TextUtils.isEmpty(item.getUrl())) {
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WhistleUtils.openUrl(getContext(), item.getUrl());
                    }
                });
            }
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
