/*
 * Score screen built in code, with three parts: a large score line, a tappable 我的礼物 row that opens
 * the gift screen, and two tabs paging between earned and paid ScoreListFragments. The tab row
 * comes from MyGiftsActivity.createTabs and is wired to the pager the same way as on the gift
 * screen. Each onResume asks the server for the score and the unread gift count. The reply goes to
 * the activity's own GiftHomeView methods, which either fill the score and gift texts or show a
 * failure toast.
 */
package com.prirarix.whistle.module.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.GiftHomeBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.widget.SingleSelectLayout;

/**
 * 我的积分: the user's score and unread gifts (m=gift&a=getScore), the way to the gifts, and the
 * points earned (first tab) and paid, each a ScoreListFragment.
 */
public class MyScoreActivity extends SwipeBackActivity<GiftHomeView, SwipeBackPresenter<GiftHomeView>> implements GiftHomeView {
    TextView scoreView;
    TextView giftsView;
    ViewPager viewPager;
    SingleSelectLayout tabs;
    /**
     * Index 0 is the earned list, matching the first tab title 收入.
     */
    final Fragment[] fragments = {new ScoreListFragment(true), new ScoreListFragment(false)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp, converted to pixels once, is the base spacing for the score and gifts rows.
        int padding = DensityUtils.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        scoreView = new TextView(this);
        scoreView.setGravity(Gravity.CENTER);
        // The top padding is twice the side padding, for example 32dp above against 16dp on the
        // other sides, giving the score extra room at the top.
        scoreView.setPadding(padding, 2 * padding, padding, padding);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
        scoreView.setTextColor(getResources().getColor(R.color.text_color_ffb80c));
        scoreView.setBackgroundColor(getResources().getColor(R.color.white));
        root.addView(scoreView);

        giftsView = new TextView(this);
        giftsView.setPadding(padding, padding, padding, padding);
        giftsView.setTextColor(getResources().getColor(R.color.text_color_50));
        giftsView.setBackgroundColor(getResources().getColor(R.color.white));
        giftsView.setText("我的礼物");
        giftsView.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                startActivity(new Intent(MyScoreActivity.this, MyGiftsActivity.class));
            }
        });
        LinearLayout.LayoutParams giftsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8dp margins above and below set the gifts row apart from the score and the tabs.
        giftsParams.setMargins(0, DensityUtils.dip2px(this, 8), 0, DensityUtils.dip2px(this, 8));
        root.addView(giftsView, giftsParams);

        tabs = MyGiftsActivity.createTabs(this, "收入", "支出");
        root.addView(tabs);
        viewPager = new ViewPager(this);
        // The pager needs a view ID for FragmentPagerAdapter, as on the gift screen.
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setIphoneTitle("我的积分");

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
        // Tab taps move the pager, and bindViewPager ties the pager back to the tabs.
        tabs.onSelectListener = new SingleSelectLayout.OnSelectListener() {
            @Override
            public void onSelect(int position, int lastPosition) {
                viewPager.setCurrentItem(position);
            }
        };
        tabs.bindViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read gifts change the unread count, so the score is loaded on every return.
        WhistleHttpApi.getInstance().getScore(new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                // Only a non-null, OK reply that carries data reaches onGiftHomeLoaded. Every
                // other case, including a null result, goes to onGiftHomeLoadFailed.
                if (dataObject != null && dataObject.isOk() && dataObject.getData() != null) {
                    onGiftHomeLoaded((GiftHomeBean) dataObject.getData());
                } else {
                    onGiftHomeLoadFailed();
                }
            }
        });
    }

    @Override
    public void onGiftHomeLoaded(GiftHomeBean giftHomeBean) {
        scoreView.setText(giftHomeBean.getScore());
        int unread = giftHomeBean.getUnread_count();
        // A positive unread count is shown in brackets, so 3 gives 我的礼物 (3); zero or less shows
        // the plain label.
        giftsView.setText(unread > 0 ? "我的礼物 (" + unread + ")" : "我的礼物");
    }

    @Override
    public void onGiftHomeLoadFailed() {
        // Only a toast is shown; the score and gift texts keep whatever they showed before.
        CustomToast.showResource(this, R.string.network_data_get_failed);
    }

    /**
     * The title bar uses the base class's default left view.
     */
    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
