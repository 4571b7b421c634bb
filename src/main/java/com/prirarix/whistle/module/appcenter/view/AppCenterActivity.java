/*
 * Screen that shows the school's app fragment under a search header. onCreate inflates the layout,
 * finds the AppCenterFragment declared in it, and places an AppSearchFragment in the search
 * container, wiring its show and hide listeners to the searchExpanded flag. Back and finish then
 * read that state: back collapses an open search first, and finish reports the fragment's count by
 * broadcast.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.widget.SearchEditText;

/**
 * 应用中心
 */
public class AppCenterActivity extends SwipeBackActivity {

    private static String[] itemKeys = { "name", "button1Click", "button2Click" };

    private static int[] itemViewIds = { R.id.example_row_tv_title, R.id.example_row_b_action_2,
            R.id.example_row_b_action_3 };

    private static int[] itemLayouts = { R.layout.app_center_item };

    private AppSearchFragment searchFragment;
    /**
     * True while the search is shown; written only by the fragment's show and hide listeners and
     * read by onBackPressed.
     */
    boolean searchExpanded;

    AppCenterFragment schoolFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflation or the lookup throws, the exception is only printed and onCreate carries on
        // with the rest of its setup.
        try {
            setContentView(R.layout.app_center_layout);
            schoolFragment = (AppCenterFragment) getSupportFragmentManager().findFragmentById(R.id.mini_im_container);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setIphoneTitle(R.string.title_app_center);
        setHideIMEWithoutEt(true);
        AnalyticsUtils.recordEvent(this, "003", AnalyticsUtils.getCurrentPage());
        FrameLayout container = (FrameLayout) this.findViewById(R.id.app_center_fl_search);

        searchFragment = new AppSearchFragment();

        // The fragment is given the same container it is placed into by the transaction below.
        searchFragment.headerView = container;
        searchFragment.mode = 0;

        searchFragment.expandListener = new SearchEditText.OnSearchShowListener() {
            @Override
            public void onSearchShow() {
                searchExpanded = true;
            }
        };

        searchFragment.collapseListener = new SearchEditText.OnSearchHideListener() {
            @Override
            public void onSearchHide() {
                searchExpanded = false;
            }
        };

        // The listeners and fields are set before the commit, so they are already in place when
        // the fragment attaches.
        getSupportFragmentManager().beginTransaction().replace(R.id.app_center_fl_search, searchFragment).commit();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded search; only a later press leaves the activity.
        if (searchExpanded) {
            searchFragment.collapseSearch();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Sends schoolFragment.position, which AppCenterFragment's field comment calls the new-app
        // count, with the new-app-count action.
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_app_center_new_app_count", schoolFragment.position);
    }
}
