/*
 * Shows the user's collected notices in a pageable list and relays a chosen notice to picked
 * receivers. Each NoticeBean becomes a map whose keys line up by position with the view ids of one
 * item layout, and MapListAdapter binds those maps to rows. onCreateView wires helper listener
 * classes that call back into this fragment, starts the first load and registers for collect,
 * cancel-collect and authority-changed broadcasts; onDestroy unregisters them. onActivityResult
 * turns the picker's result into a relay request built from the notice held in the notice field.
 */
package com.prirarix.whistle.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.utils.SignatureUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.widget.MapListAdapter;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectedNoticeFragment extends BaseNoticeFragment {
    MapListAdapter adapter;
    Context context;
    Dialog dialog;
    NoticeBean notice;
    /**
     * Passed to MapListAdapter in onCreateView; loadData uses its size as the paging offset.
     */
    List<Map<String, Object>> dataList = new ArrayList();
    /**
     * When true, loadData asks for the list from offset 0 instead of after the rows already held.
     */
    boolean loadFromStart = false;
    boolean canSend = false;
    /**
     * Parallel to viewIds: the value stored under mapKeys[i] is bound to viewIds[i], and toItemMap
     * fills keys by index, so both arrays must be reordered together.
     */
    String[] mapKeys = {"title", "time", "itemClick", "imgSign", "fileSign", "activityLocation", "activityTime", "activityPanel", "activityLocationPlus", "signature", "paddingSignature"};
    private int[] viewIds = {R.id.tv_notice_title, R.id.tv_datetime, R.id.container, R.id.img_sign, R.id.file_sign, R.id.activity_location, R.id.activity_time, R.id.activity_location_time_panel, R.id.activity_location_plus, R.id.tv_signature, R.id.signature_panel};
    private int[] layoutIds = {R.layout.im_collect_msg_list_item};
    private String json;
    private String receiverBeanJson;
    private ReceiverBean receiverBean;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private View rootView;
    private BroadcastReceiver receiver = new CollectedNoticeChangeReceiver(this);

    /**
     * Linear scan that returns the first row with this msg_id or null; every row needs a non-null
     * "msg_id", which toItemMap sets from getMsg_id.
     */
    Map<String, Object> findItemByMsgId(String msgId) {
        for (Map<String, Object> item : this.dataList) {
            if (((String) item.get("msg_id")).equals(msgId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept before onCreateView runs, because the adapter, dp conversion and dialogs all use
        // it.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        this.rootView = layoutInflater.inflate(R.layout.collected_notice_activity, null);
        this.listView = (FanrRefreshListView) this.rootView.findViewById(R.id.collected_notice_list);
        // Copied once when the view is created, so later changes to parent.hasNoticePermission are
        // not seen here.
        this.canSend = this.parent.hasNoticePermission;
        loadData();
        // Both maps are keyed by the single layout id and tell the adapter which row keys and
        // which view ids belong to that layout.
        HashMap hashMap = new HashMap();
        hashMap.put(this.layoutIds[0], this.mapKeys);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(this.layoutIds[0], this.viewIds);
        // The two trailing sizes are given in dp and converted to pixels for this screen's
        // density.
        this.adapter = new MapListAdapter(this.context, this.dataList, this.layoutIds, hashMap, hashMap2, DisplayUtils.dpToPx(this.context, 180.0f), DisplayUtils.dpToPx(this.context, 164.0f));
        this.adapter.viewBinder = new CollectedNoticeViewBinder(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setListener(new CollectedNoticeRefreshListener(this));
        CollectedNoticeLoadMoreListener loadMoreListener = new CollectedNoticeLoadMoreListener(this);
        this.listView.setListener(loadMoreListener);
        this.listView.setOnItemClickListener(new CollectedNoticeItemClickListener(this));
        this.listView.setListener(new CollectedNoticeSwipeListener(this));
        this.listView.setListener(new CollectedNoticeMenuClickListener(this));
        setupListView(this.listView);
        // Paired with the unregister in onDestroy; registering again without it would leave the
        // old registration behind.
        BroadcastUtils.register(this.receiver, "com.prirarix.whistle.notice_collect", "com.prirarix.whistle.notice_cancel_collect", "com.prirarix.whistle.action_notice_authority_changed");
        return this.rootView;
    }

    /**
     * Example: with 20 rows loaded the next page starts at 20; after a refresh sets loadFromStart
     * it starts at 0.
     */
    final void loadData() {
        int size;
        if (this.loadFromStart) {
            size = 0;
        } else {
            size = this.dataList.size();
        }
        this.parent.noticeManager.loadCollectedNotices(size, new CollectedNoticeLoadCallback(this));
    }

    Map<String, Object> toItemMap(NoticeBean noticeBean) {
        NoticeContentBean noticeContentBean;
        boolean noLocationAndTime = false;
        HashMap hashMap = new HashMap();
        // A msg_content that fails to parse falls back to an empty content bean, so the row still
        // shows its title and time.
        try {
            noticeContentBean = WhistleUtils.gson.fromJson(noticeBean.getMsg_content(), NoticeContentBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            noticeContentBean = new NoticeContentBean();
        }

        hashMap.put("msg_id", noticeBean.getMsg_id());
        hashMap.put(this.mapKeys[0], noticeBean.getTitle());
        hashMap.put(this.mapKeys[1], DateUtils.formatTime(noticeBean.getSend_time()));
        hashMap.put(this.mapKeys[2], new OpenCollectedNoticeListener(this, noticeBean));
        // Stores the number of images, e.g. 3 paths give 3 and an empty list gives 0.
        hashMap.put(this.mapKeys[3], noticeContentBean.getImg_path().isEmpty() ? 0 : noticeContentBean.getImg_path().size());
        hashMap.put(this.mapKeys[4], noticeContentBean.getFile().isEmpty() ? 0 : noticeContentBean.getFile().size());
        if (TextUtils.isEmpty(noticeContentBean.getLocation())) {
            hashMap.put(this.mapKeys[5], "");
        } else {
            // A non-empty location is shown with a leading "[" added.
            hashMap.put(this.mapKeys[5], "[" + noticeContentBean.getLocation());
        }
        if (noticeContentBean.getTime() > 0) {
            // DateFormat.format treats the Long as epoch milliseconds; zero or negative times give
            // an empty string.
            hashMap.put(this.mapKeys[6], this.dateFormat.format(Long.valueOf(noticeContentBean.getTime())));
        } else {
            hashMap.put(this.mapKeys[6], "");
        }

        // Only both missing (empty location and time exactly 0) hides the panel; a negative time
        // with no location leaves the flag false with an empty time text.
        if (TextUtils.isEmpty(noticeContentBean.getLocation()) && noticeContentBean.getTime() == 0) {
            noLocationAndTime = true;
        }
        hashMap.put(this.mapKeys[7], noLocationAndTime);
        hashMap.put(this.mapKeys[8], TextUtils.isEmpty(noticeContentBean.getLocation()));
        hashMap.put(this.mapKeys[9], SignatureUtils.formatSignature(this.activity, noticeContentBean.getSignature()));
        hashMap.put(this.mapKeys[10], noLocationAndTime);
        // The whole bean travels with the row under "delayNotice" for the handlers that read the
        // row later.
        hashMap.put("delayNotice", noticeBean);
        return hashMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 12 with RESULT_OK (-1) is handled; any other result only reaches
        // super.
        if (requestCode == 12 && resultCode == -1) {
            this.json = intent.getExtras().getString("JSON");
            this.receiverBeanJson = intent.getExtras().getString("RECEIVER_BEAN");
            this.receiverBean = WhistleUtils.gson.fromJson(this.receiverBeanJson, ReceiverBean.class);
            // The progress dialog is shown before the receiver check, so each path that does not
            // send must dismiss it below.
            this.dialog = WhistleUtils.showProgressDialog(this.context, this.context.getString(R.string.msg_is_relaying), (Boolean) false);
            // A relay needs at least one of custom, org or user receivers; otherwise the dialog is
            // dismissed straight away.
            if (this.receiverBean.getCustom() != null || this.receiverBean.getOrg() != null || this.receiverBean.getUser() != null) {
                try {
                    String user_id = WhistleApplication.getInstance().getCurrentUser().getUser_id();
                    // The notice field must have been set before the picker was opened; if
                    // building the request throws, the catch falls through to the dismiss.
                    String msg_content = this.notice.getMsg_content();
                    NoticeContentBean noticeContentBean = WhistleUtils.gson.fromJson(msg_content, NoticeContentBean.class);
                    String title = this.notice.getTitle();
                    String displayTitle = title;
                    // When the title is only the generic notice string, the trimmed message body
                    // is used as the display title instead.
                    if (title.equals(this.context.getString(R.string.notice))) {
                        displayTitle = noticeContentBean.getMessage().toString().trim();
                    }
                    String name = WhistleApplication.getInstance().getCurrentUser().getName();
                    String prefix = this.context.getString(R.string.notice_specific);
                    String content = new StringBuilder().append(prefix).append(name).append("：").append(displayTitle).toString();
                    // Example: a 100-character summary becomes its first 90 characters plus "...",
                    // 93 in all.
                    if (content.length() > 90) {
                        content = content.substring(0, 90) + "...";
                    }
                    // The send time is in whole seconds; msg_content and title are URL-encoded
                    // while the summary text is not.
                    HttpManager.getInstance(this.parent).relayNotice(user_id, content, URLEncoder.encode(msg_content), URLEncoder.encode(title), Long.toString(System.currentTimeMillis() / 1000), "1", this.json, this.receiverBeanJson, new RelayNoticeCallback(this));
                    // Returning here skips the dismiss below, so the dialog stays up once the
                    // request has started.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when no receiver group was picked or when building the request threw.
            this.dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(this.receiver);
    }
}
