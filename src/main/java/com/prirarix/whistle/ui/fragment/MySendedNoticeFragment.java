/*
 * Shows notices from the parent's notice manager in a refreshable list, one map per notice.
 * onCreateView builds the adapter over dataList and starts the first load. Each load, on create or
 * whenever the fragment is shown again, replaces dataList wholesale inside the callback and then
 * redraws. Each row map carries its own listener, which opens the detail screen with the notice as
 * JSON.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.module.notice.view.SendedNoticeDetailActivity;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notices the user sent, newest first; a tap opens who read or answered it. The list is read
 * again each time the tab is shown.
 */
public class MySendedNoticeFragment extends BaseNoticeFragment {
    /**
     * keys and viewIds are parallel: keys[i] is the map entry bound to view viewIds[i] in the
     * single row layout, so both must keep the same order and length. toItem relies on keys[3]
     * onward being the flag entries.
     */
    private final String[] keys = {"noticeTitle", "time", "itemClick", "unread", "imgSign", "fileSign",
            "activityPanel", "signaturePanel"};
    private final int[] viewIds = {R.id.tv_notice_title, R.id.tv_datetime, R.id.container, R.id.unread_no,
            R.id.img_sign, R.id.file_sign, R.id.activity_location_time_panel, R.id.signature_panel};
    private final int[] layoutIds = {R.layout.item_my_received_notice};

    final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    MapListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View rootView = layoutInflater.inflate(R.layout.notice_history_layout, null);
        listView = (FanrRefreshListView) rootView.findViewById(R.id.notice_list_history);
        Map<Integer, String[]> keyMap = new HashMap<Integer, String[]>();
        keyMap.put(layoutIds[0], keys);
        Map<Integer, int[]> viewMap = new HashMap<Integer, int[]>();
        viewMap.put(layoutIds[0], viewIds);
        adapter = new MapListAdapter(activity, dataList, layoutIds, keyMap, viewMap, 0, 0);
        listView.setAdapter(adapter);
        setupListView(listView);
        loadNotices();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter is null until onCreateView has run, so a visibility change before then loads
        // nothing.
        if (!hidden && adapter != null) {
            loadNotices();
        }
    }

    final void loadNotices() {
        // Clearing inside the callback, not before the request, keeps the old rows shown until the
        // new list arrives. It also stops repeated loads from doubling rows.
        parent.noticeManager.request(0, 45, new DataManager.NoticeListCallback() {
            @Override
            public void onNoticesLoaded(List<NoticeBean> notices) {
                dataList.clear();
                for (NoticeBean notice : notices) {
                    dataList.add(toItem(notice));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private Map<String, Object> toItem(final NoticeBean notice) {
        Map<String, Object> item = new HashMap<String, Object>();
        // msg_id is not among keys, so it is stored in the row but bound to no view.
        item.put("msg_id", notice.getMsg_id());
        item.put(keys[0], notice.getTitle());
        item.put(keys[1], DateUtils.formatTime(notice.getSend_time()));
        item.put(keys[2], new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SendedNoticeDetailActivity.class);
                intent.putExtra("message", WhistleUtils.gson.toJson(notice));
                startActivity(intent);
            }
        });
        // Indexes 3 to 7 (unread, imgSign, fileSign, activityPanel, signaturePanel) get false for
        // every sent notice.
        for (int i = 3; i < keys.length; i++) {
            item.put(keys[i], false);
        }
        return item;
    }
}
