/*
 * Shows the card management screen: the layout supplies a CardManageFragment that lists cards, and
 * this activity adds an AppSearchFragment2 into the search frame. The search fragment's show and
 * hide listeners set the searching flag, so the back key first leaves search mode and only closes
 * the screen when no search is open. The right-hand "sort" button starts disabled. The fragment
 * shows or enables it through setRightViewVisible and setRightViewEnable, and a click passes the
 * fragment's addedApps list to CardSortActivity.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.io.Serializable;

public class CardManageActivity extends SwipeBackActivity {
    /**
     * Found by id in the inflated layout; the retry listener and the sort button both read it.
     */
    CardManageFragment  fragment;

    private AppSearchFragment2  appSearchFragment;
    /**
     * True while the search UI is open; the two search listeners below keep it current and
     * onBackPressed reads it.
     */
    boolean             searching = false;

    private View rightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_card_manage_layout);
            // If inflating or the cast throws, the exception is swallowed and fragment stays null.
            fragment = (CardManageFragment) getSupportFragmentManager().findFragmentById(
                    R.id.card_manage_container);
        } catch (Exception e) {
        }
        setIphoneTitle(R.string.homepage_card_management);
        hideTitleDivider();

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {

            @Override
            public void onRetry() {
                // Retry reloads with failToast true, so an unavailable network shows a toast
                // instead of failing silently.
                fragment.loadData(true);
            }

            @Override
            public void onEmptyClick(View view) {
            }
        });
        setHideIMEWithoutEt(true);

        FrameLayout flSearch = (FrameLayout) findViewById(R.id.app_center_fl_search);
        appSearchFragment = new AppSearchFragment2();
        // The search fragment shows its results in the same frame it is added to.
        appSearchFragment.resultContainer = flSearch;
        appSearchFragment.searchOpenListener = new SearchEditText.OnSearchShowListener() {

            @Override
            public void onSearchShow() {
                searching = true;
            }
        };
        appSearchFragment.searchCloseListener = new SearchEditText.OnSearchHideListener() {

            @Override
            public void onSearchHide() {
                searching = false;

            }
        };
        getSupportFragmentManager().beginTransaction()
                .add(R.id.app_center_fl_search, appSearchFragment)
                .commit();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // Disabled until the fragment enables it; the fragment does that only when at least two
        // cards are added.
        rightView = generateTextRightView(R.string.sort);
        rightView.setEnabled(false);
        rightView.setOnClickListener(new ThrottleClickListener(500) {

            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(CardManageActivity.this, CardSortActivity.class);
                Bundle bundle = new Bundle();
                // The Serializable cast only succeeds because addedApps is created as an
                // ArrayList.
                bundle.putSerializable("list", (Serializable) fragment.addedApps);
                intent.putExtra("list_bundle", bundle);
                startActivity(intent);
                AnalyticsUtils.onEvent(CardManageActivity.this, "076",
                        AnalyticsUtils.createParams());
            }
        });
        return rightView;
    }

    @Override
    public void onBackPressed() {
        if (searching) {
            // Leaving search mode triggers the hide listener, which clears searching, so the next
            // back press closes the activity.
            appSearchFragment.searchEdit.setSearchMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setRightViewEnable(boolean enable) {
        // Relies on createRightView having already assigned rightView.
        rightView.setEnabled(enable);
    }

    public final void setRightViewVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the title bar layout the same when the button is
        // hidden.
        rightView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
