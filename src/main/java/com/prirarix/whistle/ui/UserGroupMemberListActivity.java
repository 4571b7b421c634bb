/*
 * Lists every member of a chat group in a refreshable list. Each row shows a name, a head, the
 * organisation with a title, an item click and a message button. The group is read from the chat
 * client's local cache by the intent's groupId. With more than 15 members, user details for all of
 * them are fetched from the server through MemberListResponseCallback; with fewer, the
 * USER_GROUP_MEMBERS extra passed by the caller is shown directly. A receiver for member removal
 * and group destruction is kept from onCreate to onDestroy.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupMemberListActivity extends SwipeBackActivity {

    private FanrRefreshListView listView;
    private List<String> memberIds;// 群组成员Id 的集合
    private MapListAdapter adapter;
    List<Map<String, Object>> dataList;

    private int[] layoutIds = {R.layout.item_list_double_line};
    /**
     * showMsg and showTeacherFlag map to the same views as msgClick and name, so those two views
     * each take two values.
     */
    private String[] keys = {"name", "head", "userOrg", "itemClick", "msgClick", "showMsg", "showTeacherFlag"};
    // to match split string `keys`
    private int[] viewIds = {R.id.item_list_double_line_tv_name, R.id.item_list_double_line_civ_head, R.id.item_list_double_line_tv_desc, R.id.item_list_double_line_tv_item, R.id.item_list_double_line_iv_msg, R.id.item_list_double_line_iv_msg,
            R.id.item_list_double_line_tv_name};

    // real data ,providing for dataList
    ArrayList<OrgUserBean> members;

    EMGroup group;
    
    private BroadcastReceiver receiver = new MemberRemovedReceiver(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list_common_layout);
        
        BroadcastUtils.register(this.receiver, "com.prirarix.whistle.action_emgroup_user_removed", "com.prirarix.whistle.action_emgroup_destroy");
        
        listView = (FanrRefreshListView) findViewById(R.id.rlv_list);

        dataList = new ArrayList<Map<String, Object>>();

        Map<Integer, String[]> key = new HashMap<Integer, String[]>();
        key.put(layoutIds[0], keys);

        Map<Integer, int[]> imgId = new HashMap<Integer, int[]>();
        imgId.put(layoutIds[0], viewIds);

        adapter = new MapListAdapter(UserGroupMemberListActivity.this, dataList, layoutIds, key, imgId, ImageLoaderUtils.exifHeadOptions);
        adapter.viewBinder = new MemberListAdapterCallback(this);

        listView.setAdapter(adapter);

        loadGroupMembers();
        setLoadingViewListener(new MemberListRetryListener(this));
    }

    /**
     * Reads the intent and the group cache again on every call, so a retry sees the current group
     * state.
     */
    final void loadGroupMembers() {
        Intent intent = getIntent();
        
        String groupId = intent.getStringExtra("groupId");
        group = EMClient.getInstance().groupManager().getGroup(groupId);
        // A group that is no longer in the local cache closes the screen, as the detail screen
        // does. A null member list shows 0 in the title.
        if (group == null) {
            ToastUtils.makeText(this, R.string.network_data_get_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setIphoneTitle(getString(R.string.group_member_with_count, String.valueOf(ListUtils.isEmpty(group.getMembers()) ? 0 : group.getMembers().size())));

        memberIds = group.getMembers();

        // An empty or missing member list shows loading state 0 and sends no request.
        if (memberIds == null || memberIds.size() == 0) {
            setLoadingViewState(0);
        } else if (memberIds.size() > 15) {
            // With more than 15 members, the whole id list is sent in one request, so 40 members
            // means 40 ids under "user"; a failed network check returns and leaves the list empty.
            if (!WhistleUtils.checkNetwork(this, getAnanLoadingView()))
                return;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user", memberIds);
            String jsonStr = WhistleUtils.gson.toJson(params);
            HttpManager.getInstance().requestUserInfos(jsonStr, new MemberListResponseCallback(this));
        } else {
            // With 15 or fewer members, the beans come from the intent rather than the server, and
            // the cast requires the extra to be an ArrayList.
            members = (ArrayList<OrgUserBean>) intent.getSerializableExtra("USER_GROUP_MEMBERS");

            if (members == null || members.size() == 0) {
                setLoadingViewState(0);
            } else {
                showMembers();
            }
        }
    }

    /**
     * Appends to dataList without clearing it, so each call adds rows after any already shown.
     */
    final void showMembers() {
        // Requires a current user; the message button is hidden only on the row whose user id
        // equals this one.
        String myUserId = application.getCurrentUser().getUser_id();
        for (OrgUserBean bean : members) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(keys[0], bean.getName());
            map.put(keys[1], bean);
            // An empty title leaves just the organisation name; organisation "Math" with title
            // "Teacher" shows "Math - Teacher".
            String titleStr = TextUtils.isEmpty(bean.getTitle()) ? "" : " - " + bean.getTitle();
            map.put(keys[2], bean.getOrg_name() + titleStr);
            map.put(keys[3], new MemberItemClickListener(this, bean));
            map.put(keys[4], new MemberMsgClickListener(this, bean));
            map.put(keys[5], !myUserId.equals(bean.getUser_id()));//自己不显示消息按钮
			map.put(keys[6],bean.isTeacher());
            dataList.add(map);
        }
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected View createLeftView() {
        return super.generateDefaultLeftView();
    }
    
    @Override
    protected void onDestroy() {
        BroadcastUtils.unregister(this.receiver);
        super.onDestroy();
    }
}
