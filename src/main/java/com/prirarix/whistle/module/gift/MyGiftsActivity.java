/*
 * Two-tab gift screen built in code: a row of tabs sits above a ViewPager that pages between a
 * received and a sent GiftListFragment. Tabs and pages are kept in step in both directions. A tap
 * moves the pager through the tabs' select listener, and bindViewPager links the pager back to the
 * tabs. The static createTabs is shared with the score screen, which builds its own tab row with
 * it.
 */
package com.prirarix.whistle.module.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.widget.SingleSelectLayout;

/**
 * 我的礼物: the gifts received (first tab) and sent, each a GiftListFragment.
 */
public class MyGiftsActivity extends SwipeBackActivity {
    ViewPager viewPager;
    SingleSelectLayout tabs;
    /**
     * Both fragments are created once with the activity, and the adapter hands them out by
     * position. Index 0 is the received list, matching the first tab title.
     */
    final Fragment[] fragments = {new GiftListFragment(true), new GiftListFragment(false)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = createTabs(this, "收到的礼物", "送出的礼物");
        root.addView(tabs);
        viewPager = new ViewPager(this);
        // FragmentPagerAdapter adds its fragments into the container by its view ID, so a pager
        // built in code needs one; generateViewId supplies a unique ID.
        viewPager.setId(View.generateViewId());
        // A height of 0 with weight 1 lets the pager take all the space left below the tabs.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setIphoneTitle("我的礼物");

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        tabs.onSelectListener = new SingleSelectLayout.OnSelectListener() {
            @Override
            public void onSelect(int position, int lastPosition) {
                viewPager.setCurrentItem(position);
            }
        };
        tabs.bindViewPager(viewPager);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    /**
     * A row of equal tabs; tapping one selects it.
     */
    static SingleSelectLayout createTabs(SwipeBackActivity activity, String... titles) {
        final SingleSelectLayout tabs = new SingleSelectLayout(activity);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.setBackgroundColor(activity.getResources().getColor(R.color.white));
        int padding = DensityUtils.dip2px(activity, 12);
        // Each tab has width 0 and weight 1, so the titles share the row equally; two tabs get
        // half each. The final copy of i lets each click listener keep its own position.
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(activity);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setTextColor(activity.getResources().getColorStateList(R.color.select_gray_to_theme));
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabs.select(position, true);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return tabs;
    }
}
