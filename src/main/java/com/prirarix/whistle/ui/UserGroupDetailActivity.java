/*
 * Shows a chat group from the chat client's local cache: its name, a grid of member heads, a mute
 * switch and a button that opens the group chat. onCreate closes the screen when the intent's
 * group id is not in the cache. Otherwise it builds the grid adapter and starts LoadMembersTask.
 * requestMemberInfo asks the server for member details, and showMembers rebuilds dataList from the
 * members list. A receiver for member removal and group destruction stays registered for the
 * activity's lifetime. The result is RESULT_OK unless the current user turns out not to be a
 * member, in which case it is 13.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.SettingsManager;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.common.widget.WholeHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.prirarix.whistle.module.chat.view.ChatGroupNameActivity;

public class UserGroupDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	static final String TAG = UserGroupDetailActivity.class.getSimpleName();
	
	EMGroup group;
	
	List<OrgUserBean> members;

	SettingsManager settingsManager;

    MapListAdapter adapter;
    TextView footerAllMembersView;

    private int[] layoutIds = {R.layout.item_gridview_custom_org_detail};
    String[] keys = {"name", "head","onclick"};
    //to match split string `keys`
    private int[] viewIds = {R.id.tv_item_gv_name, R.id.iv_item_gv_head, R.id.rl_item};
	
	List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	
	private AnanSettingSwitch muteSwitch;

	// 自己仍在群组中时请求成员信息，否则退出
	void requestMemberInfo() {
		// The membership test lowercases the current user's jid, so member ids are compared in
		// lower case.
		List<String> memberIds = group.getMembers();
		LogUtils.debug(TAG, "user group get members size --->  " + memberIds.size());
		String jid = application.getCurrentUser().getJid();
		if (!TextUtils.isEmpty(jid) && memberIds.contains(jid.toLowerCase())) {
			// Above 16 members only the first 15 are requested, so 40 members gives ids 0 to 14;
			// with exactly 16, all 16 are requested.
			if (memberIds.size() > 16) {
				memberIds = new ArrayList<String>();
				for (int i = 0; i < 15; i++) {
					memberIds.add(group.getMembers().get(i));
				}
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user", memberIds);
			String jsonStr = WhistleUtils.gson.toJson(params);
			HttpManager.getInstance().requestUserInfos(jsonStr, new MemberInfoResponseCallback(this));
		} else {
			// Result 13 replaces the RESULT_OK set in onCreate before the screen closes.
			setResult(13);
			ToastUtils.makeText("您已不在本群组...", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	void showMembers() {
		// Cleared first, so each call rebuilds the grid instead of appending to it.
		dataList.clear();
		for (OrgUserBean bean : members) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(keys[0], bean.getName());
			map.put(keys[1], bean);
			map.put(keys[2], new MemberHeadClickListener(this, bean));
			dataList.add(map);
		}
		// Uses the affiliation count, not the member list size. The more entry stores a drawable
		// resource id as its head where member rows store the bean, and it shares the listener
		// used by the all-members footer.
		if (group.getAffiliationsCount() > 16) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(keys[0], "查看更多");
			map.put(keys[1], R.drawable.icon_user_group_more);
			map.put(keys[2], moreMembersClickListener);
			dataList.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_group_detail);
		
		// Registered before the group check, so it is registered even when the screen closes at
		// once; onDestroy unregisters it in every case.
		BroadcastUtils.register(this.receiver, "com.prirarix.whistle.action_emgroup_user_removed", "com.prirarix.whistle.action_emgroup_destroy");
		
		// Default result, which requestMemberInfo may replace with 13.
		setResult(RESULT_OK);
		
		Intent intent = getIntent();
		String groupId = intent.getStringExtra("groupId");
		
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		
		if(group == null) {
			ToastUtils.makeTextFromRes(UserGroupDetailActivity.this, R.string.network_data_get_failed, Toast.LENGTH_SHORT).show();
			finish();
		} else {
		    // group is known to be non-null here, so only the member list is checked; a null list
		    // falls back to the plain title.
		    if (group != null && group.getMembers() != null) {
                setIphoneTitle(getString(R.string.group_chat_with_count, "" + group.getMembers().size()));
            } else {
                setIphoneTitle(R.string.user_group);
            }
		
    		TextView chatGroupName = (TextView) findViewById(R.id.tv_chat_group_name);
            chatGroupName.setText(group.getGroupName());
            findViewById(R.id.ll_chat_group_name).setOnClickListener(this);
    		
            WholeHeightGridView gridView = (WholeHeightGridView) findViewById(R.id.act_user_group_detail_gv);
    		
    		TextView tv = (TextView)findViewById(R.id.setting_item_tv);
    		tv.setText("消息免打扰");

	        footerAllMembersView = (TextView)findViewById(R.id.footer_user_group_detail_tv_all);
    		
	        findViewById(R.id.footer_user_group_detail_ll_all_member).setOnClickListener(moreMembersClickListener);
	        
    		muteSwitch = (AnanSettingSwitch)findViewById(R.id.setting_item_switch);
    		settingsManager = WhistleApplication.getInstance().settingsManager;
    		// The mute state is stored in the settings manager per group id.
    		muteSwitch.setChecked(settingsManager.isGroupMuted(group.getGroupId()));
    		muteSwitch.onSwitchListener = new MuteSwitchListener(this);

    		findViewById(R.id.act_user_group_detail_btn_chat).setOnClickListener(this);
    		
            Map<Integer, String[]> key = new HashMap<Integer, String[]>();
            key.put(layoutIds[0], keys);

            Map<Integer, int[]> imgId = new HashMap<Integer, int[]>();
            imgId.put(layoutIds[0], viewIds);

            adapter = new MapListAdapter(UserGroupDetailActivity.this, dataList, layoutIds,key,imgId, ImageLoaderUtils.exifHeadOptions);
            adapter.viewBinder = new GroupMemberAdapterCallback(this);

            gridView.setAdapter(adapter);
            
            loadMembers();
            setLoadingViewListener(new GroupDetailRetryListener(this));
		}
	}
	
	@Override
	protected void onDestroy() {
		BroadcastUtils.unregister(this.receiver);
		super.onDestroy();
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_chat_group_name:
		    Intent intent = new Intent(UserGroupDetailActivity.this, ChatGroupNameActivity.class);
            intent.putExtra("groupId", group.getGroupId());
            startActivity(intent);
			break;
		case R.id.act_user_group_detail_btn_chat:
	    	WhistleUtils.startGroupChat(this, group.getGroupId());
			break;

		default:
			break;
		}
	}
	
    private BroadcastReceiver receiver = new GroupUpdateReceiver(this);
	
	final void loadMembers() {
		// Returns without starting the task when checkNetwork, which is given the loading view,
		// reports no network.
		if (!WhistleUtils.checkNetwork(this, getAnanLoadingView()))
			return;
        new LoadMembersTask(this).execute();
	}
	
	@Override
	protected View createLeftView() {
		return super.generateDefaultLeftView();
	}
	
	/**
	 * Initialised with the other fields before onCreate, so the footer row and the grid's more
	 * entry both get the same non-null listener.
	 */
	View.OnClickListener moreMembersClickListener = new ViewMoreClickListener(this);
}
