/*
 * Lists the user's collected notices with paging, pull-to-refresh and forwarding. loadNotices asks
 * chatDataManager for notices starting at the current list size, or at 0 while refreshing, and
 * CollectedNoticesCallback fills noticeList. buildNoticeItem turns each NoticeBean into a map
 * keyed by the keys array, which MapListAdapter binds to viewIds. Each built item also sends a
 * read-state request whose ReadCountListener receives that same map. Forwarding returns through
 * onActivityResult, which relays the notice held in the notice field to the chosen receivers.
 * Collect and cancel-collect broadcasts reach a receiver registered from onCreate until onDestroy.
 */
package com.prirarix.whistle.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.http.ReadStateCallback;
import com.prirarix.whistle.http.ReadStateResponseType;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.widget.MapListAdapter;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 收藏的通知
 */
public class CollectedNoticesActivity extends SwipeBackActivity {

    FanrRefreshListView listView;

    NoticeBean notice;

    MapListAdapter adapter;

    /**
     * Backing list shared with the adapter; its items are the maps built by buildNoticeItem, found
     * again by their "msg_id" entry.
     */
    List<Map<String, Object>> noticeList = new ArrayList<Map<String, Object>>();

    Context context = this;

    /**
     * When true, loadNotices restarts from offset 0 instead of the current list size.
     */
    boolean refreshing = false;

    /**
     * Shared across all items: buildNoticeItem overwrites it with the latest item's cached read
     * count.
     */
    int readCount = 0;

    /**
     * Parallel to viewIds, so keys[i] in an item map is bound to viewIds[i]; for example, keys[3]
     * "noticeReadCount" feeds R.id.notice_read_count. The two arrays must stay in the same order.
     */
    String[] keys = {
            "noticeTitle",
            "noticeContent",
            "noticeTime",
            "noticeReadCount",
            "noticeImgCount",
            "noticeFileCount",
            "noticeShowImg",
            "noticeItemClick",};

    int[] viewIds = {
            R.id.notice_title,
            R.id.notice_content,
            R.id.notice_time,
            R.id.notice_read_count,
            R.id.notice_img_count,
            R.id.notice_file_count,
            R.id.notice_show_img,
            R.id.notice_item_panel
    };

    int[] layoutIds = {
            R.layout.collected_notice_item
    };

    Dialog relayDialog;

    private String json;
    /**
     * Parsed from the "JSON" extra in onActivityResult; it names the custom, org and user targets
     * for a relay.
     */
    private ReceiverBean receiverBean;

    private BroadcastReceiver receiver = new NoticeCollectReceiver(this);

    /**
     * 把通知转换成列表项数据，并请求其已读数
     */
    static Map buildNoticeItem(CollectedNoticesActivity activity, NoticeBean notice) {
        Map item = new HashMap<>();
        NoticeContentBean noticeContent = WhistleUtils.gson.fromJson(notice.getMsg_content(), NoticeContentBean.class);
        // A cached read count of 0 is stored as null rather than "0", so the read-count view has
        // no value until a count exists.
        item.put(activity.keys[2], TimeUtils.format(notice.getRecv_time()));
        activity.readCount = activity.application.chatDataManager.getReadCount(notice.getMsg_id());
        if (activity.readCount == 0) {
            item.put(activity.keys[3], null);
        } else {
            item.put(activity.keys[3], Integer.toString(activity.readCount));
        }
        // A read-state request is sent for every item built, including on refresh; the listener
        // receives this map, so a later count lands in the matching row.
        HttpManager httpManager = HttpManager.getInstance(activity.context);
        String msgId = notice.getMsg_id();
        ReadCountListener readCountListener = new ReadCountListener(activity, item);
        ReadStateCallback callback = new ReadStateCallback(httpManager, msgId, readCountListener);
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", msgId);
        Type type = new ReadStateResponseType(httpManager).getType();
        HttpExecutor.execute(new HttpTask(100017, "m=orginfo&a=getMsgReadState", params, callback,
                type, HttpRequest.HttpMethod.GET));
        // Image notices put the whole NoticeBean in the title slot, clear the text, and set the
        // image count and first image path. Text notices use the plain title and clear both image
        // fields.
        if (noticeContent.getImg_path().size() > 0) {
            item.put(activity.keys[0], notice);
            item.put(activity.keys[1], null);
            item.put(activity.keys[4], Integer.toString(noticeContent.getImg_path().size()));
            item.put(activity.keys[6], noticeContent.getImg_path().get(0));
        } else {
            item.put(activity.keys[0], notice.getTitle());
            // Text notices need at least one message entry; the first is shown, cut to 80
            // characters, so a 120-character message shows characters 0 to 79.
            String message = (String) noticeContent.getMessage().get(0);
            String content = message.length() > 80 ? message.substring(0, 80) : message;
            item.put(activity.keys[1], content);
            item.put(activity.keys[4], null);
            item.put(activity.keys[6], null);
        }
        // The file count is set only when positive; null leaves the view without a count.
        if (noticeContent.getFile().size() > 0) {
            item.put(activity.keys[5], Integer.toString(noticeContent.getFile().size()));
        } else {
            item.put(activity.keys[5], null);
        }
        item.put(activity.keys[7], new NoticePanelClickListener(activity, notice));
        // "msg_id" and "delayNotice" are extra entries outside keys; findNoticeItem uses the
        // first, and the second keeps the full bean on the row.
        item.put("msg_id", notice.getMsg_id());
        item.put("delayNotice", notice);
        return item;
    }

    /**
     * Scans noticeList in order and returns the first map whose "msg_id" equals msgId, or null;
     * every item must carry a non-null "msg_id" string.
     */
    static Map findNoticeItem(CollectedNoticesActivity activity, String msgId) {
        Iterator<Map<String, Object>> iterator = activity.noticeList.iterator();
        Map<String, Object> item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (((String) item.get("msg_id")).equals(msgId)) {
                return item;
            }
        }
        item = null;
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collected_notice_activity);
        setIphoneTitle(R.string.collected_notice);
        listView = (FanrRefreshListView) findViewById(R.id.collected_notice_list);
        // Loading starts before the adapter exists; the adapter is then built over the same
        // noticeList object, so items placed in it are what the list shows.
        loadNotices();
        Map<Integer, String[]> layoutKeys = new HashMap<Integer, String[]>();
        layoutKeys.put(layoutIds[0], keys);
        Map<Integer, int[]> layoutViews = new HashMap<Integer, int[]>();
        layoutViews.put(layoutIds[0], viewIds);
        // 180 dp and 164 dp are converted to pixels for this screen's density before being passed
        // to the adapter.
        int widthSpec = DisplayUtils.dip2px(context, 180.0F);
        int heightSpec = DisplayUtils.dip2px(context, 164.0F);
        adapter = new MapListAdapter(context, noticeList, layoutIds, layoutKeys, layoutViews,
                widthSpec, heightSpec);
        adapter.viewBinder = new NoticeViewBinder(this);
        listView.setAdapter(adapter);

        listView.setRefreshListener(new NoticeRefreshListener(this));

        AnywhereHintClickListener onAnyWhereHintClickListener = new AnywhereHintClickListener(this);
        listView.setHintClickListener(onAnyWhereHintClickListener);

        listView.setOnItemClickListener(new NoticeListItemClickListener(this));

        listView.setLoadMoreListener(new NoticeLoadMoreListener(this));

        listView.setScrollListener(new NoticeScrollListener(this));

        BroadcastUtils.register(receiver, "com.prirarix.whistle.notice_collect", "com.prirarix.whistle.notice_cancel_collect");

        setLoadingViewListener(new ReloadListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(receiver);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    final void loadNotices() {
        // With 20 items already loaded, the next page starts at offset 20; a refresh starts again
        // at 0.
        int msgNo = noticeList.size();
        if (refreshing) {
            msgNo = 0;
        }
        application.chatDataManager.loadCollectedNotices(msgNo, new CollectedNoticesCallback(this));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12 with RESULT_OK is handled; the "JSON" extra describes the chosen
        // receivers.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            json = data.getExtras().getString("JSON");
            receiverBean = WhistleUtils.gson.fromJson(json, ReceiverBean.class);
            relayDialog = WhistleUtils.showLoadingDialog(context, context.getString(R.string.msg_is_relaying), false);
            // With no custom, org or user receiver there is nothing to send, so the dialog is
            // closed and no relay is made.
            if (receiverBean.getCustom() == null &&
                    receiverBean.getOrg() == null &&
                    receiverBean.getUser() == null) {
                relayDialog.dismiss();
                return;
            }
            try {
                String sender = WhistleApplication.getInstance().getCurrentUser().getUser_id();
                String receiver = WhistleUtils.buildReceiverJson(receiverBean);
                String msgContent = notice.getMsg_content();
                NoticeContentBean noticeContent = WhistleUtils.gson.fromJson(msgContent, NoticeContentBean.class);
                String noticeTitle = notice.getTitle();
                String shareText = noticeTitle;
                // When the title is just the generic notice string, the trimmed text of the
                // message list is shared in its place.
                if (noticeTitle.equals(context.getString(R.string.notice))) {
                    shareText = noticeContent.getMessage().toString().trim();
                }
                String userName = WhistleApplication.getInstance().getCurrentUser().getName();
                String description = context.getString(R.string.notice_specific) + userName + "：" + shareText;
                // Caps the description at 90 characters plus "...", so a 100-character text
                // becomes 93 characters.
                if (description.length() > 90) {
                    description = description.substring(0, 90) + "...";
                }
                final int appId = 1;
                // The timestamp is in whole seconds, not milliseconds.
                long time = System.currentTimeMillis() / 1000;
                // Content and title are URL-encoded, while both the rebuilt receiver string and
                // the raw JSON are sent; RelayNoticeCallback receives this activity to report the
                // result.
                HttpManager.getInstance(getApplication()).relayMessage(sender, description,
                        URLEncoder.encode(msgContent), URLEncoder.encode(noticeTitle), Long.toString(time), Integer.toString(appId),
                        receiver, json, new RelayNoticeCallback(this));
            } catch (final Exception e) {
                e.printStackTrace();
                // Any exception while building the request closes the loading dialog, so it does
                // not stay on screen.
                relayDialog.dismiss();
            }
        }
    }
}
