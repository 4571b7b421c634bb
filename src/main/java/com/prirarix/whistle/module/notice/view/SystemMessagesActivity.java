/*
 * Lists system messages in a RecyclerView. A LoadMoreAdapter wraps it, adds a progress footer and
 * requests further rows from the data manager as the user reaches the end. The messages list is
 * shared by the adapter, the loader, the new-message broadcast and removeMessage. Each of these
 * changes the list and then notifies the wrapper. onCreate loads the first rows and clears the
 * unread system-message count. Pull-to-refresh starts a data sync and stops the spinner after 666
 * ms.
 */
package com.prirarix.whistle.module.notice.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.AnanProgressBar;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.manager.sync.SyncCallback;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.recycler.adapter.LoadMoreAdapter;
import com.prirarix.whistle.common.widget.SystemMessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SystemMessagesActivity extends IphoneTitleBarActivity {
    /**
     * True while fewer messages are loaded than the total reported by the last load.
     */
    boolean hasMore;
    private final int pageSize = 20;
    AnanProgressBar footerProgressBar;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView = null;
    private SystemMessageAdapter messageAdapter = null;
    List<NoticeBean> messages = new ArrayList<>();
    LoadMoreAdapter loadMoreAdapter;
    /**
     * A new message is inserted at index 0, so it appears at the top, and the loading view is
     * hidden in case the empty state was showing.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.prirarix.whistle.action_system_message_receive_new")) {
                NoticeBean parcelableExtra = (NoticeBean) intent.getSerializableExtra("data");
                messages.add(0, parcelableExtra);
                loadMoreAdapter.notifyDataSetChanged();
                dismissLoadingView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setIphoneTitle(R.string.system_msg_entry_name);
        setContentView((int) R.layout.activity_system_messages_layout);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_message_list);
        // After each layout pass the footer is hidden only when the list is non-empty and fits
        // entirely on screen. That means the first visible position is 0 and the last visible
        // position is the wrapper's last item. For example, three short messages all on screen
        // hide the footer, while an empty list always shows it.
        this.layoutManager = new LinearLayoutManager(this) {
            @Override
            public final void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                footerProgressBar.setVisibility((CollectionUtils.isEmpty(messages) || layoutManager.findFirstVisibleItemPosition() != 0 || layoutManager.findLastVisibleItemPosition() != SystemMessagesActivity.this.loadMoreAdapter.getItemCount() + -1) ? View.VISIBLE : View.GONE);
            }
        };
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        this.refreshLayout.setColorSchemeResources(R.color.pull_refresh_color_1);
        // Refresh starts a sync with no callback, so the spinner is stopped by a fixed 666 ms
        // delay rather than by the sync finishing.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                WhistleUtils.syncData(WhistleApplication.getInstance().getCurrentActivity(), (SyncCallback) null);
                application.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        WhistleUtils.checkNetwork((Context) SystemMessagesActivity.this);
                        refreshLayout.setRefreshing(false);
                    }
                }, 666);
            }
        });
        this.messageAdapter = new SystemMessageAdapter(this, this.messages);
        this.loadMoreAdapter = new LoadMoreAdapter(this.messageAdapter);
        this.footerProgressBar = AppAvailabilityUtils.createFooterProgressBar(this);
        this.loadMoreAdapter.footerView = this.footerProgressBar;
        // With nothing left, the footer shows the no-more text. Otherwise it shows a wait text,
        // loads the next rows after 666 ms, and then switches back to the pull-up prompt.
        this.loadMoreAdapter.onLoadMoreListener = new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public final void onLoadMore() {
                if (!SystemMessagesActivity.this.hasMore) {
                    SystemMessagesActivity.this.footerProgressBar.setFooterState(R.string.no_more);
                } else {
                    SystemMessagesActivity.this.footerProgressBar.setFooterState(R.string.loading_wait);
                    SystemMessagesActivity.this.application.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            loadMessages();
                            footerProgressBar.setFooterState(R.string.pull_up_more);
                        }
                    }, 666);
                }
            }
        };
        this.recyclerView.setAdapter(this.loadMoreAdapter);
        BroadcastHelper.register(this.newMessageReceiver, "com.prirarix.whistle.action_system_message_receive_new");
        loadMessages();
        this.application.dataManager.clearSystemMessageUnread();
    }

    @Override
    protected View createLeftView() {
        View generateDefaultLeftView = generateDefaultLeftView();
        generateDefaultLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SystemMessagesActivity.this.finish();
            }
        });
        return generateDefaultLeftView;
    }

    /**
     * Uses the current list size as the offset, so each call continues after the rows already
     * shown. For example, with a total of 45 and 20 rows loaded, the next call asks from offset 20
     * and hasMore stays true until all 45 are in.
     */
    final void loadMessages() {
        this.application.dataManager.loadSystemMessages(this.messages.size(), new DataManager.OnMessagesLoaded() {
            @Override
            public final void onLoaded(int total, List<NoticeBean> list) {
                SystemMessagesActivity.this.messages.addAll(list);
                SystemMessagesActivity.this.hasMore = SystemMessagesActivity.this.messages.size() < total;
                SystemMessagesActivity.this.loadMoreAdapter.notifyDataSetChanged();
            }
        });
    }

     /**
      * Takes the row's index in messages and the id passed to the data manager for deletion. The
      * row leaves the screen at once, and the empty state is shown with its description as soon as
      * the list is empty.
      */
     public final void removeMessage(int i, final String str) {
        this.messages.remove(i);
        this.loadMoreAdapter.notifyDataSetChanged();
        if (this.messages.isEmpty()) {
            setLoadingViewState(0);
            this.actLoadingView.emptyView.setDescription(getString(R.string.message_send_is_null));
        }
        // Deletion runs on the work handler. If the list is still empty afterwards, loading
        // restarts from offset 0, and the UI thread re-checks the list before keeping the empty
        // state.
        this.application.getWorkHandler().post(new Runnable() {
            @Override
            public final void run() {
                SystemMessagesActivity.this.application.dataManager.deleteSystemMessage(str);
                if (SystemMessagesActivity.this.messages.isEmpty()) {
                    SystemMessagesActivity.this.loadMessages();
                    SystemMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (SystemMessagesActivity.this.messages.isEmpty()) {
                                SystemMessagesActivity.this.setLoadingViewState(0);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        BroadcastHelper.unregister(this.newMessageReceiver);
    }
}
