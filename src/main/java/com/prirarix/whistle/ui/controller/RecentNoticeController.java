/*
 * Loads the first PAGE_SIZE received notices through the application's noticeManager and turns
 * each into a map row. MapListAdapter shows the rows in the history list. The constructor
 * registers the receiver and starts the first load. Each broadcast starts a fresh load that
 * replaces all rows.
 */
package com.prirarix.whistle.ui.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The latest received notices in the given notice_history_layout; a tap opens one. The list is
 * read again when notices arrive, are read or deleted; broadcastReceiver must be unregistered by
 * the screen.
 */
public final class RecentNoticeController extends BaseController {
    /**
     * Only the first page is ever requested: offset 0, up to 45 notices.
     */
    private static final int PAGE_SIZE = 45;

    public final NoticeListView noticeView;

    /**
     * Any of the three registered actions simply reloads; the intent's content is not read.
     */
    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    public RecentNoticeController(Activity activity, View rootView) {
        super(activity, rootView);
        noticeView = new NoticeListView((FanrRefreshListView) rootView.findViewById(R.id.notice_list_history));
        BroadcastUtils.registerReceiver(broadcastReceiver, "com.prirarix.whistle.notice_received_new",
                "com.prirarix.whistle.notice_delete", "com.prirarix.whistle.notice_mark_read");
        // The first load runs from the constructor, so rows appear without waiting for a
        // broadcast.
        load();
    }

    final void load() {
        application.noticeManager.loadReceivedNotices(0, PAGE_SIZE, new DataManager.NoticeListCallback() {
            @Override
            public void onNoticesLoaded(List<NoticeBean> notices) {
                noticeView.show(notices);
            }
        });
    }

    /** The list of notices and its rows. */
    public final class NoticeListView {
        /**
         * keys and viewIds are registered together under the same layout id; keep their positions
         * aligned.
         */
        private final String[] keys = {"noticeTitle", "time", "itemClick", "unread"};
        private final int[] viewIds = {R.id.tv_notice_title, R.id.tv_datetime, R.id.container, R.id.unread_no};
        private final int[] layoutIds = {R.layout.item_my_received_notice};
        final FanrRefreshListView listView;
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        final MapListAdapter adapter;

        NoticeListView(FanrRefreshListView listView) {
            this.listView = listView;
            Map<Integer, String[]> keyMap = new HashMap<Integer, String[]>();
            keyMap.put(layoutIds[0], keys);
            Map<Integer, int[]> viewMap = new HashMap<Integer, int[]>();
            viewMap.put(layoutIds[0], viewIds);
            adapter = new MapListAdapter(activity, items, layoutIds, keyMap, viewMap, 0, 0);
            listView.setAdapter(adapter);
        }

        final void show(List<NoticeBean> notices) {
            // Rows are rebuilt from scratch each time, so a reload never duplicates notices.
            items.clear();
            // notice is final so that the click listener below can capture it.
            for (final NoticeBean notice : notices) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put(keys[0], notice.getTitle());
                // recv_time is formatted once here; the row shows that text until the next load.
                item.put(keys[1], DateUtils.formatTime(notice.getRecv_time()));
                item.put(keys[2], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, NoticeDetailActivity.class);
                        // The whole notice is passed as Gson JSON in the "message" extra.
                        intent.putExtra("message", WhistleUtils.gson.toJson(notice));
                        activity.startActivity(intent);
                    }
                });
                // Stored negated: true marks an unread notice.
                item.put(keys[3], !notice.isRead());
                items.add(item);
            }
            // Rows change in place in items, the same list the adapter was built with, so
            // notifying is enough.
            adapter.notifyDataSetChanged();
        }

        /** The screen goes to the background: open swipe menus are closed. */
        public void pause() {
            listView.closeMenu();
        }
    }
}
