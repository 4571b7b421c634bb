/*
 * Shows one app's details as two pages in a ViewPager that cannot be swiped: an info fragment and
 * a comment fragment, switched by taps on a SingleSelectLayout header. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy. When an app-disable broadcast names this
 * activity's appId while the activity is not on top, the activity closes itself. The loading
 * view's retry action refreshes both fragments together. Opening from a system message starts on
 * the comment page.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ScrollableViewPager;
import com.prirarix.whistle.common.widget.SingleSelectLayout;

import java.util.ArrayList;

public class AppDetailActivity extends SwipeBackActivity {
    /**
     * Compared with the "data" extra of disable broadcasts; when it is null or empty, no broadcast
     * can close the activity.
     */
    String appId;
    boolean fromSysMsg = false;
    private ImageView subscribeIcon;
    ScrollableViewPager viewPager;
    private AppInfoFragment infoFragment = new AppInfoFragment();
    private AppCommentFragment commentFragment = new AppCommentFragment();
    private SingleSelectLayout singleSelectLayout;
    private ArrayList<Fragment> fragments;

    private BroadcastReceiver disableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only when ActivityUtils reports that this activity is not on top, so a visible
            // detail screen is never closed by the broadcast.
            if (action.equals("com.prirarix.whistle.action_receive_app_disable") && !ActivityUtils.isActivityOnTop(AppDetailActivity.this, AppDetailActivity.class.getName())) {
                String appId = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(AppDetailActivity.this.appId) && AppDetailActivity.this.appId.equals(appId)) {
                    AppDetailActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail_and_comment);
        viewPager = (ScrollableViewPager) findViewById(R.id.fragment_container);
        // Swiping is switched off, so pages change only through the header's select listener,
        // which jumps to the page without animation.
        viewPager.scrollable = false;
        singleSelectLayout = (SingleSelectLayout) findViewById(R.id.head_view_group);
        singleSelectLayout.onSelectListener = new SingleSelectLayout.OnPageSelectListener() {
            @Override
            public void onSelect(int position, int lastPosition) {
                viewPager.setCurrentItem(position, false);
            }
        };
        singleSelectLayout.bindViewPager(viewPager);
        BroadcastHelper.register(disableReceiver, "com.prirarix.whistle.action_receive_app_disable");

        // The order of this list fixes the page indices, 0 for info and 1 for comments, which the
        // adapter and the select(1, true) call below rely on.
        fragments = new ArrayList<Fragment>();
        fragments.add(infoFragment);
        fragments.add(commentFragment);
        DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        setIphoneTitle(R.string.app_detail);
        fromSysMsg = getIntent().getBooleanExtra("KEY_FROM_SYS_MSG", false);
        if (fromSysMsg) {
            singleSelectLayout.select(1, true);
        }

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                // Both fragments are reloaded only when checkNetwork passes; otherwise nothing is
                // refreshed.
                if (WhistleUtils.checkNetwork(AppDetailActivity.this, getAnanLoadingView())) {
                    infoFragment.refreshData(true);
                    commentFragment.refreshData(true);
                }
            }

            @Override
            public void onEmptyClick(View view) {

            }
        });
    }

    @Override
    protected View createRightView() {
        this.subscribeIcon = new ImageView(this);

        IconicsDrawable icon = new IconicsDrawable(this).icon(WhistleIconFont.Icon.ico_app_subscribe);
        // The drawn glyph is then the subscribed one. The view starts GONE, so it shows only when
        // some other code makes it visible.
        icon.icon(WhistleIconFont.Icon.ico_app_subscribed);
        icon = icon.sizeDp(16).color(getResources().getColorStateList(R.color.app_theme_color));

        subscribeIcon.setImageDrawable(icon);
        int padding = DensityUtils.dp2px(this, 16);
        // With padding equal to 16dp in pixels, the left inset is 32dp and the right inset is
        // 16dp, which moves the 16dp glyph toward the right edge.
        subscribeIcon.setPadding(2 * padding, 0, padding, 0);
        this.subscribeIcon.setVisibility(View.GONE);
        return this.subscribeIcon;
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    /**
     * Reads the activity's fragments list directly, so getCount is 2 and position maps one-to-one
     * onto that list.
     */
    final class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the receiver lives only as long as the
        // activity.
        BroadcastHelper.unregister(disableReceiver);
    }
}
