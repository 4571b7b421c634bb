/*
 * Two-page screen that shows an app's details and its comments in a ViewPager, with a RadioGroup
 * header acting as the tab selector. HeadCheckListener and PageChangeListener are both built with
 * this activity to keep the header and pager in step. The inner adapter serves pages straight from
 * the fragments list, so list order defines page order.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.module.appcenter.view.AppCommentFragment;
import com.prirarix.whistle.ui.fragment.AppDetailFragment;

import java.util.ArrayList;

/**
 * 
 * 应用详情界面
 * 
 */
public class AppDetailActivity extends SwipeBackActivity {

    ViewPager viewPager;
    RadioGroup headViewGroup;
    private ArrayList<Fragment> fragments;
    /**
     * Both fragments are created at field initialisation, so each activity instance owns exactly
     * one of each.
     */
    AppDetailFragment detailFragment = new AppDetailFragment();
    AppCommentFragment commentFragment = new AppCommentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail_and_comment);

        viewPager = (ViewPager) findViewById(R.id.fragment_container);
        headViewGroup = (RadioGroup) findViewById(R.id.head_view_group);
        fragments = new ArrayList<Fragment>();
        // Index 0 is details and index 1 is comments; the adapter's positions follow this order.
        fragments.add(detailFragment);
        fragments.add(commentFragment);
        headViewGroup.setOnCheckedChangeListener(new HeadCheckListener(this));
        viewPager.setAdapter(new DetailPagerAdapter(this.getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        setIphoneTitle(R.string.app_detail);
        setLoadingViewListener(new LoadingViewListener(this));
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    final class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // The position comes from the pager and is 0 or 1, because getCount returns the list
            // size of two.
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }
}
