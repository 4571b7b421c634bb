/*
 * Shows a full-screen guide pager and closes it with no transition. An int intent extra picks the
 * pages: two "mark" pages, or three "receipt" pages. Three dot views track the selected page, with
 * the current dot enlarged to 8dp and the others at 6dp. The close button hides the pager and
 * finishes the activity. Back is swallowed, so the close button is the only way out.
 */
package com.prirarix.whistle.module.notice.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeMarkReceiptGuideActivity extends BaseActivity {
    /**
     * Kept as a field so the close listener can hide it.
     */
    private ViewPager guidePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_send_guide);
        this.guidePager = (ViewPager) findViewById(R.id.guide_pager);
        // An absent extra reads as 0. A value of 0 selects the two mark pages and hides the third
        // dot; any other value selects the three receipt pages.
        int showFlag = getIntent().getIntExtra("key__notice_receipt_guide_flag", 0);
        final View bannerFirst = findViewById(R.id.banner_first);
        final View bannerSecond = findViewById(R.id.banner_second);
        final View bannerThird = findViewById(R.id.banner_third);
        // The page views are all built up front, and the list is not changed after this block. It
        // is final because the adapter and page listener capture it.
        final List<View> list = new ArrayList<>();
        if (showFlag == 0) {
            bannerThird.setVisibility(8);
            list.add(createGuideView(R.drawable.bg_guide_mark_first));
            list.add(createGuideView(R.drawable.bg_guide_mark_second));
        } else {
            list.add(createGuideView(R.drawable.bg_guide_receipt_first));
            list.add(createGuideView(R.drawable.bg_guide_receipt_second));
            list.add(createGuideView(R.drawable.bg_guide_receipt_third));
        }
        // The prebuilt view itself is used as the page key, so isViewFromObject compares by
        // identity. destroyItem detaches the same view so it can be added again when the page
        // returns.
        this.guidePager.setAdapter(new PagerAdapter() {
            @Override
            public final int getCount() {
                return list.size();
            }

            @Override
            public final boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public final Object instantiateItem(ViewGroup container, int position) {
                // Inserting at index 0 of the container places the page first in the container's
                // child order.
                container.addView((View) list.get(position), 0);
                return list.get(position);
            }

            @Override
            public final void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) list.get(position));
            }
        });
        // One shared params object is used for the focused size and one for the default size. Each
        // is 8dp or 6dp square with 3dp left and right margins.
        final LinearLayout.LayoutParams bannerFocusParam = new LinearLayout.LayoutParams(AppAvailabilityUtils.dpToPx(8.0f, this), AppAvailabilityUtils.dpToPx(8.0f, this));
        bannerFocusParam.setMargins(AppAvailabilityUtils.dpToPx(3.0f, this), 0, AppAvailabilityUtils.dpToPx(3.0f, this), 0);
        final LinearLayout.LayoutParams bannerDefaultParam = new LinearLayout.LayoutParams(AppAvailabilityUtils.dpToPx(6.0f, this), AppAvailabilityUtils.dpToPx(6.0f, this));
        bannerDefaultParam.setMargins(AppAvailabilityUtils.dpToPx(3.0f, this), 0, AppAvailabilityUtils.dpToPx(3.0f, this), 0);
        this.guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Position 0 or 1 focuses the matching dot, and any other position focuses the
                // third. In the two-page case only 0 and 1 occur. The listener runs on page
                // changes, so the dots' look before the first swipe comes from the layout.
                if (position == 0) {
                    bannerFirst.setBackgroundResource(R.drawable.send_notice_guide_banner_focus);
                    bannerFirst.setLayoutParams(bannerFocusParam);
                    bannerSecond.setBackgroundResource(R.drawable.send_notice_guide_banner_def);
                    bannerSecond.setLayoutParams(bannerDefaultParam);
                    bannerThird.setBackgroundResource(R.drawable.send_notice_guide_banner_def);
                    bannerThird.setLayoutParams(bannerDefaultParam);
                } else if (position == 1) {
                    bannerFirst.setBackgroundResource(R.drawable.send_notice_guide_banner_def);
                    bannerFirst.setLayoutParams(bannerDefaultParam);
                    bannerSecond.setBackgroundResource(R.drawable.send_notice_guide_banner_focus);
                    bannerSecond.setLayoutParams(bannerFocusParam);
                    bannerThird.setBackgroundResource(R.drawable.send_notice_guide_banner_def);
                    bannerThird.setLayoutParams(bannerDefaultParam);
                } else {
                    bannerFirst.setBackgroundResource(R.drawable.send_notice_guide_banner_def);
                    bannerFirst.setLayoutParams(bannerDefaultParam);
                    bannerSecond.setBackgroundResource(R.drawable.send_notice_guide_banner_def);
                    bannerSecond.setLayoutParams(bannerDefaultParam);
                    bannerThird.setBackgroundResource(R.drawable.send_notice_guide_banner_focus);
                    bannerThird.setLayoutParams(bannerFocusParam);
                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NoticeMarkReceiptGuideActivity.this.guidePager.setVisibility(8);
                NoticeMarkReceiptGuideActivity.this.finish();
                // Passing 0 for both animations removes the exit transition.
                NoticeMarkReceiptGuideActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Inflates one guide page with no parent. The drawable is set as the ImageView's background
     * rather than its image.
     */
    private View createGuideView(int resId) {
        getLayoutInflater();
        View v = LayoutInflater.from(this).inflate(R.layout.notice_mark_receipt_guide_view, null);
        ((ImageView) v.findViewById(R.id.bg)).setBackgroundResource(resId);
        return v;
    }

    @Override
    protected int getAnimType() {
        return 3;
    }

    @Override
    public void onBackPressed() {
    }
}
