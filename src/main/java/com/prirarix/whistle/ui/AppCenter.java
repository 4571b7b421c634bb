package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.fragment.AppCenter_School;
import com.prirarix.whistle.ui.fragment.SearchFragment3;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.utils.EventStatistics;

/**
 * 应用中心
 */
public class AppCenter extends SwipeBackActivity {

    private static String[] itemKeys = { "name", "button1Click", "button2Click" };

    private static int[] itemViewIds = { R.id.example_row_tv_title, R.id.example_row_b_action_2,
            R.id.example_row_b_action_3 };

    private static int[] itemLayouts = { R.layout.app_center_item };

    private SearchFragment3 searchFragment;
    boolean searchExpanded;

    AppCenter_School schoolFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.app_center_layout);
            schoolFragment = (AppCenter_School) getSupportFragmentManager().findFragmentById(R.id.mini_im_container);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setIphoneTitle(R.string.title_app_center);
        setHideIMEWithoutEt(true);
        EventStatistics.recordEvent(this, "003", EventStatistics.getPageId());
        FrameLayout container = (FrameLayout) this.findViewById(R.id.app_center_fl_search);

        searchFragment = new SearchFragment3();

        searchFragment.container = container;
        searchFragment.mode = 0;

        searchFragment.itemListener = new SearchItemListener(this);

        searchFragment.textListener = new SearchTextListener(this);

        getSupportFragmentManager().beginTransaction().replace(R.id.app_center_fl_search, searchFragment).commit();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onBackPressed() {
        if (searchExpanded) {
            searchFragment.collapseSearch();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void finish() {
        super.finish();
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_app_center_new_app_count", schoolFragment.position);
    }
}
