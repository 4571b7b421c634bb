/*
 * Shows the recipients of a notice the user sent, split across two pages by state: marked and
 * unmarked, receipted and unreceipted, or read and unread, chosen from the notice's flags.
 * onCreate takes the notice either from the local data manager by id or from a JSON extra. It
 * builds the matching pair of NoticeStateFragment pages, binds the header, and fetches the full
 * content from the server when the local copy has none. Each call to onPageLoaded counts one page
 * report, and the second report hides the loading view. The title bar's refresh button and the
 * loading view's retry reload both pages, and a cancel broadcast for this notice closes the
 * screen.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ScrollableViewPager;
import com.prirarix.whistle.common.widget.SingleSelectLayout;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendedNoticeDetailActivity extends SwipeBackActivity {

    ScrollableViewPager viewPager;
    NoticeBean notice;
    MsgReadState readState;

    /**
     * Millisecond timestamp behind the "last refreshed" label. It starts as the stored read
     * state's update time and is reset to the current time whenever an offline load is reported.
     */
    private long lastRefreshTime;
    private View exportButton;
    private View refreshButton;
    private TextView titleView;
    private TextView timeView;
    private TextView lastUpdateView;
    private View summaryPanel;
    /**
     * Number of page-load reports since creation or since the last press of the refresh button.
     * The loading view is hidden once this reaches two, one report per page.
     */
    private int loadedCount = 0;
    private TextView readButton;
    private TextView unreadButton;
    private NoticeStateFragment firstPage;
    private NoticeStateFragment secondPage;
    private SingleSelectLayout tabLayout;
    private ArrayList<Fragment> fragments;
    /**
     * Closes the screen only when the broadcast's msg_id equals this notice's id. The receiver is
     * registered only after onCreate has resolved a non-null notice, so notice is set whenever
     * this runs.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("com.prirarix.whistle.action_notice_is_canceled".equals(intent.getAction())) {
                String msgId = intent.getStringExtra("msg_id");
                if (notice.getMsg_id().equals(msgId)) {
                    finish();
                    CustomToast.showResource(SendedNoticeDetailActivity.this, R.string.notice_is_canceled);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.notice_read_detail);
        setContentView(R.layout.activity_sended_notice_detail);
        setLoadingViewState(1);
        Intent intent = getIntent();
        // Callers either pass only an id, which is looked up in the local store, or pass the whole
        // notice serialized as JSON under "message".
        if (intent.getBooleanExtra("only_msgId", false)) {
            String msgId = intent.getStringExtra("msg_id");
            notice = whistleApp.dataManager.getNotice(msgId);
        } else {
            String json = intent.getStringExtra("message");
            notice = WhistleUtils.gson.fromJson(json, NoticeBean.class);
        }

        // A notice that cannot be resolved ends setup here. Views stay unbound, no pages are
        // created and the cancel receiver is never registered.
        if (notice == null) {
            showToast(R.string.notice_is_deleted);
            dismissLoadingView();
            return;
        }

        readState = whistleApp.dataManager.getReadState(notice.getMsg_id());
        lastRefreshTime = readState.getUpdate_time();

        // The mark flag is tested before the receipt flag, so a notice with both is shown as a
        // mark notice. bindNoticeInfo uses the same order for its labels and title. Only receipt
        // notices show the export button.
        if (notice.isMark()) {
            firstPage = new MarkStateFragment(false);
            secondPage = new MarkStateFragment(true);
            exportButton.setVisibility(View.GONE);
        } else if (notice.isReceipt()) {
            firstPage = new ReceiptedFragment(); //已回执
            secondPage = new UnreceiptedFragment();//未回执
            exportButton.setVisibility(View.VISIBLE);
        } else {
            firstPage = new ReadStateFragment(false);
            secondPage = new ReadStateFragment(true);
            exportButton.setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.time);
        lastUpdateView = (TextView) findViewById(R.id.last_update);
        readButton = (TextView) findViewById(R.id.read_btn);
        unreadButton = (TextView) findViewById(R.id.unread_btn);
        summaryPanel = findViewById(R.id.sumary_panel);
        viewPager = (ScrollableViewPager) findViewById(R.id.vp);
        tabLayout = (SingleSelectLayout) findViewById(R.id.ssl_tab_container);

        // Must follow the findViewById calls above, because bindNoticeInfo writes into those
        // views.
        bindNoticeInfo();

        // Runs only when the local copy has no content and a network is available. On success the
        // notice is replaced by the first server entry, its content and title are URL-decoded, the
        // header is rebound and the result is saved locally. An empty or null list keeps the local
        // copy.
        if (TextUtils.isEmpty(notice.getMsg_content()) && WhistleUtils.isNetworkAvailable((Context) this)) {
            WhistleHttpApi.getInstance().getMsgInfo(whistleApp.getCurrentUserId(), notice.getMsg_id(), new LoadingResponseCallback() {
                @Override
                public void onSuccess(HttpTask ht) {
                    DataObject object = (DataObject) ht.response;
                    List<NoticeBean> arrayList = ((GetMessageInfoResult) object.getData()).getMsg_info();
                    if (arrayList != null && arrayList.size() > 0) {
                        notice = arrayList.get(0);
                        String msgContent = notice.getMsg_content();
                        // The one-argument URLDecoder.decode uses the platform default charset.
                        msgContent = URLDecoder.decode(msgContent);
                        notice.setMsg_content(msgContent);
                        String msgTitle = notice.getTitle();
                        msgTitle = URLDecoder.decode(msgTitle);
                        notice.setTitle(msgTitle);
                        bindNoticeInfo();
                        whistleApp.dataManager.saveNotice(notice);
                    }
                }
            });
        }

        fragments = new ArrayList<>();
        fragments.add(firstPage);
        fragments.add(secondPage);
        // The adapter serves the two fixed pages from the fragments list, so getCount is always
        // two here.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Swiping between pages is turned off. Pages change only through the tab listener below,
        // which switches without a scroll animation.
        viewPager.scrollEnabled = false;
        viewPager.setCurrentItem(0);
        tabLayout.setViewPager(viewPager);
        tabLayout.onSelectListener = new SingleSelectLayout.OnSelectListener() {
            @Override
            public void onSelect(int pagePosition, int linearPosition) {
                viewPager.setCurrentItem(pagePosition, false);
            }
        };

        actLoadingView.listener = new WhistleLoadingView.ActionListener() {

            @Override
            public void onEmptyClick(View view) {

            }

            // Reloads both pages. Each page is expected to report back through onPageLoaded.
            @Override
            public void onRetry() {
                SendedNoticeDetailActivity.this.firstPage.refresh();
                SendedNoticeDetailActivity.this.secondPage.refresh();
            }
        };
        BroadcastHelper.register(cancelReceiver, "com.prirarix.whistle.action_notice_is_canceled");
    }

    /**
     * The header label is updated on every report, but the loading view and any error toast wait
     * for the second one. When showError is set, a missing network gives the network-unavailable
     * toast. Otherwise the refresh-failed toast is shown only if the report was not offline.
     */
    public final void onPageLoaded(boolean isOffline, boolean showError) {
        updateLastRefreshText(isOffline);
        loadedCount++;
        if (loadedCount >= 2) {
            dismissLoadingView();
            if (showError) {
                if (!WhistleUtils.isNetworkAvailable((Context) this)) {
                    CustomToast.makeText(this, R.string.network_Unavailable, Toast.LENGTH_SHORT).show();
                } else if (!isOffline) {
                    CustomToast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * An offline report hides the label while keeping its space, and stamps the current time as
     * the new refresh time. An online report shows the age of lastRefreshTime.
     */
    private void updateLastRefreshText(boolean isOffline) {
        lastUpdateView.setVisibility(isOffline ? View.INVISIBLE : View.VISIBLE);
        if (isOffline) {
            lastRefreshTime = System.currentTimeMillis();
        } else {
            lastUpdateView.setText(formatTimeByType(lastRefreshTime));
        }
    }

    /**
     * Turns a past millisecond timestamp into a relative age, using the whole number of the
     * largest unit that fits. For example, 90,000 ms ago falls in the minute branch as 1, and
     * 3,700,000 ms ago falls in the hour branch as 1. Ages of five days or more collapse to a
     * single "long ago" text.
     */
    private String formatTimeByType(long timeNs) {
        long current = System.currentTimeMillis() - timeNs;
        String time;
        // A negative stored time means there is no data. A timestamp later than now gets the
        // special future-refresh message.
        if (timeNs < 0) {
            time = getString(R.string.no_data);
        } else if (current < 0) {
            time = "在未来刷新，您一定处于异次元空间!";
        } else if (current < 60 * 1000) {
            time = getString(R.string.core_refresh_second, current / 1000);
        } else if (current < 60 * 60 * 1000) {
            time = getString(R.string.core_refresh_minute, current / 60000);
        } else if (current < 24 * 3600 * 1000) {
            time = getString(R.string.core_refresh_by_hour, current / 3600000);
        } else if (current < 24 * 3600 * 1000 * 5) {
            time = getString(R.string.core_refresh_by_day, current / 86400000);
        } else {
            time = getString(R.string.core_refresh_long_long_ago);
        }
        return time;
    }

    /**
     * Builds the title bar's right side: the export icon, whose visibility onCreate sets per
     * notice type, followed by the refresh icon.
     */
    @Override
    protected View createRightView() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        exportButton = IphoneTitleBar.createIconView(this, WhistleIconFont.Icon.ico_notice_receipt_export);
        int paddingLR = AppAvailabilityUtils.dpToPx(16.0F, this);
        exportButton.setPadding(paddingLR, paddingLR, 0, paddingLR);
        exportButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onContinuousClick(View v) {
                // The export dialog asks for an email address, pre-filled with the current user's
                // email and the cursor placed at its end. The cancel button dismisses the dialog.
                final Dialog dialog = new Dialog(SendedNoticeDetailActivity.this,R.style.input_dialog);
                View layout = LayoutInflater.from(SendedNoticeDetailActivity.this).inflate(R.layout.dialog_export_receipt_history, null, false);
                final View cancelClickView = layout.findViewById(R.id.btn_cancel);
                View exportClickView = layout.findViewById(R.id.btn_export);
                final EditText editInputText = (EditText) layout.findViewById(R.id.edit_text);
                String email = whistleApp.getCurrentUser().getEmail();
                if (!TextUtils.isEmpty(email)){
                    editInputText.setText(email);
                    editInputText.setSelection(email.length());
                }
                cancelClickView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onContinuousClick(View v) {
                        dialog.dismiss();
                    }
                });
                exportClickView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onContinuousClick(View v) {
                        String s = editInputText.getText().toString().trim();
                        // Only a non-empty, valid address triggers the export request for this
                        // notice's id. The dialog closes only on a successful response, so it
                        // stays open after a failure.
                        if (!TextUtils.isEmpty(s) && ActivityUtils.isValidEmail(s)) {
                            LoadingResponseCallback moudle = new LoadingResponseCallback() {
                                @Override
                                public void onSuccess(HttpTask ht) {
                                    CustomToast.showText("");
                                    dialog.dismiss();
                                }
                            };
                            moudle.errorMessage = "";

                            WhistleHttpApi.getInstance().getExportNoticeReceipt(notice.getMsg_id(), s, moudle);

                        } else {
                            CustomToast.makeText(SendedNoticeDetailActivity.this, R.string.type_is_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.setCancelable(true);
                dialog.setContentView(layout);
                dialog.show();
            }
        });
        linearLayout.addView(exportButton);

        refreshButton = IphoneTitleBar.createIconView(this, WhistleIconFont.Icon.ico_sent_notice_refresh);
        refreshButton.setPadding(paddingLR, paddingLR, paddingLR, paddingLR);
        // Throttled to 1000 ms. The report count is reset before the network check, so with no
        // network both pages are left as they are and no loading view is shown.
        refreshButton.setOnClickListener(new ThrottleClickListener(1000) {

            @Override
            public void onContinuousClick(View v) {
                loadedCount = 0;
                if (WhistleUtils.checkNetwork((Context) SendedNoticeDetailActivity.this)) {
                    setLoadingViewState(1);
                    firstPage.refresh();
                    secondPage.refresh();
                }
            }
        });
        linearLayout.addView(refreshButton);

        return linearLayout;
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    /**
     * Fills the header from the current notice and shows the age of the last refresh. It is called
     * again after the server fetch, so the summary click always sends the latest notice as JSON,
     * with isMine set, to NoticeDetailActivity.
     */
    final void bindNoticeInfo() {
        titleView.setText(notice.getTitle());
        // The send time is a millisecond timestamp shown as, for example, "2020-01-31 14:05" in
        // the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        timeView.setText(dateFormat.format(new Date(notice.getSend_time())));
        updateLastRefreshText(false);
        summaryPanel.setOnClickListener(new ThrottleClickListener(1000) {
            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(SendedNoticeDetailActivity.this, NoticeDetailActivity.class);
                intent.putExtra("message", WhistleUtils.gson.toJson(notice));
                intent.putExtra("isMine", true);
                startActivity(intent);
            }
        });

        if (notice.isMark()) {
            readButton.setText(R.string.marked);
            unreadButton.setText(R.string.unmark);
            setIphoneTitle(R.string.notice_mark_detail);
        } else if (notice.isReceipt()) {
            readButton.setText(R.string.receipted); //已回执
            unreadButton.setText(R.string.unreceipt); //未回执
            setIphoneTitle(R.string.notice_receipt_detail);
        } else {
            readButton.setText(R.string.readed);
            unreadButton.setText(R.string.unread);
            setIphoneTitle(R.string.notice_read_detail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration at the end of onCreate.
        BroadcastHelper.unregister(cancelReceiver);
    }
}
