/*
 * Lists subscription messages, either for a single app passed as the "app" extra or, without one,
 * under a generic title. onCreate wires the pull-to-refresh list to listener classes that each
 * take this activity. It then asks appMessageManager for the first page, with a
 * MessageLoadCallback receiving the result. A broadcast receiver for new, deleted and marked-read
 * messages and app-info changes is registered at the end of onCreate and unregistered in
 * onDestroy. The title-bar button offers enter-app when app info is complete and manage otherwise.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.widget.BaseItemAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.widget.ListHelper;

import java.util.ArrayList;
import java.util.List;

public class AppMessageListActivity extends SwipeBackActivity {

    FanrRefreshListView listView;
    MessageAdapter adapter;
    /**
     * The adapter is given this same list instance, so the list and the adapter share one backing
     * store.
     */
    List<NoticeBean> messages = new ArrayList<NoticeBean>();
    /**
     * Number of messages requested per load.
     */
    final int pageSize = 45;
    private TextView rightButton;
    boolean hasMore = true;
    int pageIndex;
    AppBean appBean = null;
    /**
     * appId stays null when no app bean is passed and is then handed to loadMessages as it is.
     */
    String appId = null;
    private String appName = null;
    boolean hasAppInfo = false;

    private BroadcastReceiver messageReceiver = new MessageListReceiver(this);

    static void showNetworkUnavailable(AppMessageListActivity activity) {
        activity.showToast(R.string.network_Unavailable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate so that hasAppInfo, which the title and
        // createRightView depend on, is already set when the base class runs.
        appBean = (AppBean) getIntent().getSerializableExtra("app");
        if (appBean != null) {
            appId = appBean.getApp_id();
            appName = appBean.getApp_name();
        }
        
        // Both name and id must be non-empty. An app bean with a blank name counts as no app info,
        // even though its appId is still set and used for loading.
        hasAppInfo = !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appId);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_msg_list);
        if (hasAppInfo) {
            this.setIphoneTitle(appName);
        } else {
            this.setIphoneTitle("我的订阅消息");
        }

        listView = (FanrRefreshListView) findViewById(R.id.lv_app_msg_list);
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
        PullRefreshListener prl = new PullRefreshListener(this);
        listView.setOnPullRefreshListener(prl);
        listView.setOnLoadMoreListener(new LoadMoreListener(this));
        listView.setListScrollListener(new ScrollListener(this));
        listView.setListTouchListener(new TouchListener(this));
        listView.setOnItemClickListener(new ItemClickListener(this));
        // Always requests offset 0 with pageSize, which means the first 45 messages.
        loadMessages();
        // Registered after the list, adapter and first load are set up, so the receiver built on
        // this activity finds initialised fields when a broadcast arrives.
        BroadcastUtils.registerReceiver(messageReceiver, "com.prirarix.whistle.app_message_received_new",
                "com.prirarix.whistle.app_message_delete", "com.prirarix.whistle.notice_mark_read",
                "com.prirarix.whistle.app_info_changed");
    }

    @Override
    protected View createRightView() {
        if (hasAppInfo) {
            rightButton = (TextView) generateTextRightView(R.string.enter_app);
            rightButton.setOnClickListener(new EnterAppClickListener(this));
        } else {
            rightButton = (TextView) generateTextRightView(R.string.manage);
            rightButton.setOnClickListener(new ManageClickListener(this));
        }
        return rightButton;
    }

    @Override
    protected void onPause() {
        super.onPause();
        listView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(messageReceiver);
    }

    @Override
    protected View createLeftView() {
        return super.generateDefaultLeftView();
    }

    final class MessageAdapter extends BaseItemAdapter {

        public MessageAdapter(Context context, List<?> originalData) {
            // Rows use the shared im_msg_list_item layout, which is why bindView hides the image,
            // file and activity indicators that message rows do not use.
            super(context, originalData, R.layout.im_msg_list_item);
        }

        @Override
        public final void bindView(int position, ListHelper.ViewHolder holder) {
            NoticeBean data = (NoticeBean) getItem(position);
            AppBean appSender = data.getApp_info();

            // The name falls back to "" both when app info is missing and when its name is null,
            // so setText never receives null.
            String displayName = "";
            if (appSender != null) {
                displayName = appSender.getApp_name();
                if (displayName == null) {
                    displayName = "";
                }
            }

            TextView usernameView = holder.getTextView(R.id.tv_user_name);
            usernameView.setText(displayName);
            TextView datetimeView = holder.getTextView(R.id.tv_datetime);
            datetimeView.setText(DateUtils.formatDate(data.getSend_time()));
            TextView summaryView = holder.getTextView(R.id.tv_last_msg_desc);
            summaryView.setText(data.getTitle());

            CustomHeadView head = (CustomHeadView) holder.getView(R.id.head);
            if (appSender != null)
                head.setUser(appSender);

            View unreadView = holder.getView(R.id.unread_no);
            // The unread badge shows for every message whose isRead is false.
            unreadView.setVisibility(data.isRead() ? View.GONE : View.VISIBLE);
            holder.getView(R.id.img_sign).setVisibility(View.GONE);
            holder.getView(R.id.file_sign).setVisibility(View.GONE);

            holder.getView(R.id.activity_location).setVisibility(View.GONE);
            holder.getView(R.id.activity_time).setVisibility(View.GONE);
            holder.getView(R.id.activity_location_time_panel).setVisibility(View.GONE);
            holder.getView(R.id.activity_location_plus).setVisibility(View.GONE);
        }
    }

    final void loadMessages() {
        // The results go to a MessageLoadCallback built on this activity.
        application.appMessageManager.loadMessages(appId, 0, pageSize, new MessageLoadCallback(this));
    }

}
