/*
 * Shows a sent notice's title and send time, with read and unread recipient lists on two ViewPager
 * pages switched by a radio group. onCreate parses the notice from the "message" JSON extra and
 * looks up its read state by message id. That state supplies the initial refresh time shown by
 * updateRefreshTime. If the notice has no content and the network is up, the content is requested.
 * A receiver for the notice-cancelled broadcast is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.ui.fragment.ReadStateListFragment;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SendedNoticeDetailActivity extends SwipeBackActivity {
    public com.prirarix.whistle.common.entity.NoticeBean notice;

    public MsgReadState readState;

    private TextView titleView;
    private TextView timeView;
    private TextView lastUpdateView;
    private View summaryPanel;
    private RadioButton readButton;
    private RadioButton unreadButton;
    RadioGroup tabGroup;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    ViewPager pager;

    private long lastUpdateTime;

    /**
     * Page 0 is this fragment and page 1 the unread one, following their order in the fragments
     * list.
     */
    ReadStateListFragment readFragment = new ReadStateListFragment(false);
    ReadStateListFragment unreadFragment = new ReadStateListFragment(true);

    /**
     * Page the pager opens on; resetCurrentPage sets it back to 0.
     */
    public int currentPage=0;

    private BroadcastReceiver cancelReceiver = new SendedNoticeCanceledReceiver(this);

    // Resets the current page index to the first page and returns it
    static int resetCurrentPage(SendedNoticeDetailActivity activity) {
        activity.currentPage = 0;
        return 0;
    }

    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        this.setIphoneTitle(R.string.notice_read_detail);
        this.setContentView(R.layout.activity_sended_notice_detail);

        this.setLoadingViewState(1);
        this.notice = WhistleUtils.gson.fromJson(this.getIntent().getStringExtra("message"), NoticeBean.class);
        this.readState = application.msgManager.getReadState(this.notice.getMsg_id());
        this.lastUpdateTime = this.readState.getUpdate_time();

        this.titleView = (TextView) this.findViewById(R.id.title);
        this.timeView = (TextView) this.findViewById(R.id.time);
        this.lastUpdateView = (TextView) this.findViewById(R.id.last_update);
        this.readButton = (RadioButton) this.findViewById(R.id.read_btn);
        this.unreadButton = (RadioButton) this.findViewById(R.id.unread_btn);
        this.viewPager = (ViewPager) this.findViewById(R.id.vp);

        this.summaryPanel = this.findViewById(R.id.sumary_panel);

        // Same view as viewPager; the adapter and listeners are attached through this field.
        this.pager = (ViewPager) findViewById(R.id.vp);
        this.tabGroup = (RadioGroup) findViewById(R.id.vp_title);

        this.tabGroup.setOnCheckedChangeListener(new SendedNoticeTabChangeListener(this));


        this.bindNoticeInfo();

        // Content is requested only when it is empty and a network is connected.
        if (TextUtils.isEmpty(this.notice.getMsg_content()) && WhistleUtils.isNetworkConnected(this)) {
            HttpManager.getInstance().getNoticeContent(application.getCurrentUserId(), this.notice.getMsg_id(),
                    new SendedNoticeContentCallback(this) );
        }

        this.fragments = new ArrayList<Fragment>();
        this.fragments.add(this.readFragment);
        this.fragments.add(this.unreadFragment);
        // Created after the fragments list is filled, since the adapter reads pages from it.
        pager.setAdapter(new NoticePagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(currentPage);

        pager.setOnPageChangeListener(new SendedNoticePageChangeListener(this));

        // Paired with the unregister call in onDestroy.
        BroadcastUtils.registerReceiver( cancelReceiver, "com.prirarix.whistle.action_notice_is_canceled");
    }


    @Override protected void onDestroy() {
        super.onDestroy();

        BroadcastUtils.unregisterReceiver( this.cancelReceiver );
    }


    /**
     * When loading, hides the label and stamps the current time without writing any text.
     * Otherwise, the label shows the age of the last update. A negative stored time gives the
     * no-data text, and a negative age gives the future text. Under 60 s the age shows in seconds,
     * then minutes, hours and days up to 5 days, and beyond that the long-ago text. Integer
     * division truncates, so 90,000 ms reads as 1 minute and 7,199,000 ms as 1 hour.
     */
    public final void updateRefreshTime(final boolean isLoad) {
        this.lastUpdateView.setVisibility(isLoad ? (View.INVISIBLE) : View.VISIBLE);
        if (isLoad) {
            this.lastUpdateTime = System.currentTimeMillis();
            return;
        }


        long beenTime = System.currentTimeMillis() - lastUpdateTime;
        this.lastUpdateView.setText(this.lastUpdateTime < 0 ?"暂无数据" :(beenTime < 0 ?"在未来刷新，您一定处于异次元空间!" :(beenTime < 60 * 1000 ?((beenTime / 1000) + "秒前更新" ) :
                        (beenTime < 60 * 60 * 1000 ?((beenTime / (60 * 1000)) + "分钟前更新" ) :
                        (beenTime < 24 * 60 * 60 * 1000 ?((beenTime / (60 * 60 * 1000)) + "小时前更新"):
                        (beenTime < 5 * 24 * 60 * 60 * 1000 ?((beenTime / (24 * 60 * 60 * 1000)) + "天前更新"):"很久很久以前更新" ))))));
    }

    @Override protected View createRightView() {
        final View refresh = this.generateTextRightView(R.string.refresh);
        refresh.setOnClickListener(new SendedNoticeRefreshListener(this));
        return refresh;
    }

    @Override	protected View createLeftView(){ return this.generateDefaultLeftView();}


    final void bindNoticeInfo() {
        this.titleView.setText(this.notice.getTitle());

        // Formats in the default locale and time zone, with send_time taken as milliseconds since
        // the epoch.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.timeView.setText(simpleDate.format(new Date(this.notice.getSend_time())));

        // Passing false shows the label with the age worked out from the read state's update time.
        this.updateRefreshTime(false);

        this.summaryPanel.setOnClickListener(new SendedNoticeSummaryClickListener(this));
    }


    final class NoticePagerAdapter extends FragmentPagerAdapter {
        public NoticePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override public final Fragment getItem(final int pagePosition) {
            return fragments.get(pagePosition);
        }

        @Override public final int getCount() {
            return fragments.size();
        }
    }








}
