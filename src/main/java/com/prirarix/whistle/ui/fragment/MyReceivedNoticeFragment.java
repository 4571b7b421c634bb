/*
 * Shows received notices in one list that mixes three row kinds, told apart by the "itemType"
 * value in each row map: notices (0), time-bar headers (1) and an app-entry row (2). Each kind has
 * its own layout and parallel key/view-id arrays, and MapListAdapter binds rows through them.
 * Paging offsets subtract the header rows, so inserting or removing headers never shifts which
 * notices the server returns. rebuildTimeBars removes every header and inserts new ones by
 * comparing create_time on neighbouring rows, also setting divider flags. Broadcasts for delete,
 * new, read, app-entry and cancel events are registered in onCreateView and unregistered in
 * onDestroy, and helper classes call back into the package-private members.
 */
package com.prirarix.whistle.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.utils.SignatureUtils;
import com.prirarix.whistle.utils.TimeBarUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.baselib.widget.RoundBackgroundSpan;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReceivedNoticeFragment extends BaseNoticeFragment {
    /**
     * These itemType values follow the order of layoutIds: notice layout, time-bar layout,
     * app-entry layout.
     */
    private final int TYPE_NOTICE = 0;
    private final int TYPE_TIME_BAR = 1;
    private final int TYPE_APP_NOTICE = 2;
    String[] appKeys;
    int[] appViewIds;
    MapListAdapter adapter;
    Context context;
    List<Map<String, Object>> dataList;
    DateFormat dateFormat;
    String[] noticeKeys;
    boolean loadFromStart = false;
    View.OnClickListener clickListener;
    int[] layoutIds;
    String[] timeBarKeys;
    int[] timeBarViewIds;
    int[] noticeViewIds;
    private View rootView;
    private BroadcastReceiver receiver = new ReceivedNoticeChangeReceiver(this);

    public MyReceivedNoticeFragment() {
        // Each key array is parallel to its view-id array: 13 notice keys to 13 notice views, 5
        // app keys to 5 app views, 1 time-bar key to 1 view.
        this.noticeKeys = new String[]{"noticeTitle", "time", "signature", "unreadCount", "itemClick", "imgSign", "fileSign", "activityLocation", "activityTime", "activityPanel", "activityLocationPlus", "dividerVisibility", "paddingSignature"};
        this.appKeys = new String[]{"title", "time", "signature", "unreadCount", "itemClick"};
        this.noticeViewIds = new int[]{R.id.tv_notice_title, R.id.tv_datetime, R.id.tv_notice_signature, R.id.unread_no, R.id.container, R.id.img_sign, R.id.file_sign, R.id.activity_location, R.id.activity_time, R.id.activity_location_time_panel, R.id.activity_location_plus, R.id.v_list_item_divider, R.id.signature_panel};
        this.appViewIds = new int[]{R.id.tv_notice_title, R.id.tv_datetime, R.id.tv_notice_signature, R.id.unread_no, R.id.container};
        this.timeBarKeys = new String[]{"timeTitle"};
        this.timeBarViewIds = new int[]{R.id.tv_time_bar};
        this.layoutIds = new int[]{R.layout.item_my_received_notice, R.layout.item_received_time_bar, R.layout.item_my_received_app_notice};
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.clickListener = new ReceivedNoticeClickListener(this);
    }

    /**
     * Time-bar rows have no "msg_id", so get returns null and they never match; a null msgId
     * returns null without scanning.
     */
    Map<String, Object> findItemByMsgId(String msgId) {
        if (msgId != null) {
            for (Map<String, Object> item : this.dataList) {
                if (msgId.equals((String) item.get("msg_id"))) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    // Drops all time bars and re-inserts one before each group of notices in the same time range.
    void rebuildTimeBars() {
        if (!ListUtils.isEmpty(this.dataList)) {
            // Removing from the end keeps the indices of the rows not yet visited unchanged.
            for (int i = this.dataList.size() - 1; i >= 0; i--) {
                Map<String, Object> item = this.dataList.get(i);
                if (item != null && ((Integer) item.get("itemType")).intValue() == 1) {
                    this.dataList.remove(i);
                }
            }
            // Walking backwards means an insert at i moves only later rows, so i - 1 is still the
            // previous row. Example: [today, today, yesterday] gives a bar at 2 with row 1's
            // divider off, then row 0's divider on, then a bar at 0: [bar, n0, n1, bar, n2].
            for (int i = this.dataList.size() - 1; i >= 0; i--) {
                // Every non-bar row, including the app entry, must carry a Long "create_time" for
                // this cast.
                TimeBarUtils.TimeSortedType type = TimeBarUtils.getTimeSortedType((Long) this.dataList.get(i).get("create_time"));
                if (i == 0) {
                    this.dataList.add(i, toTimeBarItem(type));
                } else {
                    Map<String, Object> previous = this.dataList.get(i - 1);
                    if (type != TimeBarUtils.getTimeSortedType((Long) previous.get("create_time"))) {
                        this.dataList.add(i, toTimeBarItem(type));
                        // The row just above a new header hides its divider; the last row keeps
                        // the true set in toNoticeItem.
                        previous.put(this.noticeKeys[11], false);
                    } else {
                        previous.put(this.noticeKeys[11], true);
                    }
                }
            }
        }
    }

    void loadNextNotice() {
        // Asks for one notice right after those already held: e.g. 12 rows with 2 bars gives
        // offset 10, count 1.
        this.parent.noticeManager.loadReceivedNotices(this.dataList.size() - countTimeBars(), 1, new ReceivedSingleNoticeLoadCallback(this));
    }

    void removeAppEntry() {
        Map<String, Object> entry = findAppEntry();
        if (entry != null) {
            this.dataList.remove(entry);
        }
    }

    void postDelayedTask() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; the task runs after 500 ms.
        new Handler().postDelayed(new ReceivedNoticeDelayedTask(this), 500L);
    }

    void showDeleteAllAppMsgDialog() {
        // Only the confirm button gets a listener; cancel passes null.
        WhistleUtils.showConfirmDialog(this.context, R.string.hint, R.string.ack_delete_all_app_msg, R.string.ok, R.string.cancel, false,
                new DeleteAllAppMsgListener(this), null);
    }

    @Override
    protected final void loadExtraData() {
        loadExtra(new ReceivedExtraDataCallback(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context stays null until attach, and onCreateView needs it for the adapter and density.
        this.context = activity;
    }

    // msg_type 10086 marks the subscribed-app entry item
    final Map<String, Object> findAppEntry() {
        for (Map<String, Object> next : this.dataList) {
            // The itemType test runs first and short-circuits, so time-bar rows, which carry no
            // "msg_type", are never unboxed.
            if (((Integer) next.get("itemType")).intValue() != 1 && ((Integer) next.get("msg_type")).intValue() == 10086) {
                return next;
            }
        }
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        this.rootView = layoutInflater.inflate(R.layout.notice_history_layout, null);
        this.listView = (FanrRefreshListView) this.rootView.findViewById(R.id.notice_list_history);
        // A color of 0 is fully transparent, so pressed rows get no selector highlight.
        this.listView.setSelector(new ColorDrawable(0));
        HashMap hashMap = new HashMap();
        hashMap.put(this.layoutIds[0], this.noticeKeys);
        hashMap.put(this.layoutIds[1], this.timeBarKeys);
        hashMap.put(this.layoutIds[2], this.appKeys);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(this.layoutIds[0], this.noticeViewIds);
        hashMap2.put(this.layoutIds[1], this.timeBarViewIds);
        hashMap2.put(this.layoutIds[2], this.appViewIds);
        // The list is created here, so members that read dataList need onCreateView to have run;
        // each new view starts with an empty list.
        this.dataList = new ArrayList();
        // The two sizes are dp values scaled by display density and truncated to int.
        this.adapter = new MapListAdapter(this.context, this.dataList, this.layoutIds, hashMap, hashMap2, (int) (60.0f * WhistleUtils.getDisplayDensity(this.context)), (int) (WhistleUtils.getDisplayDensity(this.context) * 30.0f));
        this.adapter.viewBinder = new ReceivedNoticeViewBinder(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setListener(new ReceivedNoticeRefreshListener(this));
        // Both loads start before the remaining list listeners are attached.
        loadHistory();
        loadExtraData();
        ReceivedNoticeLoadMoreListener loadMoreListener = new ReceivedNoticeLoadMoreListener(this);
        this.listView.setListener(loadMoreListener);
        this.listView.setOnItemClickListener(new ReceivedNoticeItemClickListener(this));
        this.listView.setListener(new ReceivedNoticeSwipeListener(this));
        this.listView.setListener(new ReceivedNoticeMenuClickListener(this));
        setupListView(this.listView);
        BroadcastUtils.register(this.receiver, "com.prirarix.whistle.notice_delete", "com.prirarix.whistle.notice_received_new", "com.prirarix.whistle.notice_mark_read", "com.prirarix.whistle.notice_appmsg_entry_update", "com.prirarix.whistle.notice_appmsg_entry_delete", "com.prirarix.whistle.action_notice_is_canceled");
        return this.rootView;
    }

    final void loadHistory() {
        // Example: 47 rows holding 2 bars gives offset 45; loadFromStart forces 0. Each page asks
        // for 45 notices.
        int offset = this.dataList.size() - countTimeBars();
        if (this.loadFromStart) {
            offset = 0;
        }
        this.parent.noticeManager.loadReceivedNotices(offset, 45, new ReceivedNoticeLoadCallback(this));
    }

    private Map<String, Object> toTimeBarItem(TimeBarUtils.TimeSortedType timeSortedType) {
        HashMap hashMap = new HashMap();
        // The header text comes from the string resource that the TimeSortedType names.
        hashMap.put(this.timeBarKeys[0], this.activity.getString(timeSortedType.getTextResId()));
        hashMap.put("itemType", 1);
        return hashMap;
    }

    final int countTimeBars() {
        int i = 0;
        // Every row must carry an Integer "itemType"; a row without it would fail on unboxing.
        for (int size = this.dataList.size() - 1; size >= 0; size--) {
            if (((Integer) this.dataList.get(size).get("itemType")).intValue() == 1) {
                i++;
            }
        }
        return i;
    }

    Map<String, Object> toNoticeItem(NoticeBean noticeBean) {
        NoticeContentBean noticeContentBean;
        boolean noLocationAndTime;
        HashMap hashMap = new HashMap();
        try {
            noticeContentBean = WhistleUtils.gson.fromJson(noticeBean.getMsg_content(), NoticeContentBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            noticeContentBean = new NoticeContentBean();
        }

        // Read by rebuildTimeBars to group rows by time range.
        hashMap.put("create_time", noticeBean.getSend_time());
        hashMap.put("msg_id", noticeBean.getMsg_id());
        hashMap.put("msg_type", noticeBean.getMsg_type());
        hashMap.put(this.noticeKeys[0], noticeBean.getTitle().trim());
        hashMap.put(this.noticeKeys[1], DateUtils.formatTime(noticeBean.getSend_time()));
        hashMap.put(this.noticeKeys[2], SignatureUtils.formatSignature(this.activity, noticeContentBean.getSignature()));
        // True means read; the app entry stores unreadCount == 0 under the same key, so true means
        // nothing unread for both kinds.
        hashMap.put(this.noticeKeys[3], noticeBean.isRead());
        hashMap.put(this.noticeKeys[4], new OpenReceivedNoticeListener(this, noticeBean));
        // These two flags are true when there are no images or no files.
        hashMap.put(this.noticeKeys[5], noticeContentBean.getImg_path().isEmpty());
        hashMap.put(this.noticeKeys[6], noticeContentBean.getFile().isEmpty());
        if (TextUtils.isEmpty(noticeContentBean.getLocation())) {
            hashMap.put(this.noticeKeys[7], "");
        } else {
            hashMap.put(this.noticeKeys[7], "[" + noticeContentBean.getLocation());
        }
        if (noticeContentBean.getTime() > 0) {
            hashMap.put(this.noticeKeys[8], this.dateFormat.format(Long.valueOf(noticeContentBean.getTime())));
        } else {
            hashMap.put(this.noticeKeys[8], "");
        }
        if (TextUtils.isEmpty(noticeContentBean.getLocation()) && noticeContentBean.getTime() == 0) {
            noLocationAndTime = true;
        } else {
            noLocationAndTime = false;
        }
        hashMap.put(this.noticeKeys[9], noLocationAndTime);
        hashMap.put(this.noticeKeys[10], TextUtils.isEmpty(noticeContentBean.getLocation()));
        hashMap.put("itemType", 0);
        // The divider starts visible; rebuildTimeBars turns it off on rows directly above a
        // header.
        hashMap.put(this.noticeKeys[11], true);
        hashMap.put(this.noticeKeys[12], noLocationAndTime);
        return hashMap;
    }

    Map<String, Object> toAppEntryItem(NoticeBean.EntryEntity entryEntity) {
        String appName;
        HashMap hashMap = new HashMap();
        try {
            WhistleUtils.gson.fromJson(entryEntity.relatedAppMessage.getMsg_content(), NoticeContentBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            new NoticeContentBean();
        }

        // The send time and msg_id come from the related app message, so this row takes part in
        // time-bar grouping and can be found by findItemByMsgId.
        hashMap.put("create_time", entryEntity.relatedAppMessage.getSend_time());
        hashMap.put("msg_id", entryEntity.relatedAppMessage.getMsg_id());
        hashMap.put("msg_type", 10086);
        String app_name = entryEntity.relatedAppMessage.getApp_info().getApp_name();
        // A null app name becomes empty, giving a signature such as ": title".
        if (app_name == null) {
            appName = "";
        } else {
            appName = app_name;
        }
        hashMap.put(this.appKeys[0], "我的订阅消息");
        hashMap.put(this.appKeys[1], DateUtils.formatTime(entryEntity.relatedAppMessage.getSend_time()));
        String text = appName + ": " + entryEntity.relatedAppMessage.getTitle();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        RoundBackgroundSpan roundBackgroundSpan = new RoundBackgroundSpan(this.activity, 16777215, 0);
        roundBackgroundSpan.paddingLeft = 0;
        // The span covers the whole text from 0 to its length, with left padding set to 0.
        spannableStringBuilder.setSpan(roundBackgroundSpan, 0, text.length(), 33);
        hashMap.put(this.appKeys[2], spannableStringBuilder);
        hashMap.put(this.appKeys[3], entryEntity.unreadCount == 0);
        hashMap.put(this.appKeys[4], new OpenAppEntryListener(this));
        hashMap.put("itemType", 2);
        return hashMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, using the class's simple name as the page name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        this.listView.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView.
        BroadcastUtils.unregister(this.receiver);
    }
}
