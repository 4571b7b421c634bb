/*
 * Lists the user's custom groups and opens or creates one from here. onCreate binds groupItems to
 * a MapListAdapter and calls loadGroups, which requests the list with GroupListCallback;
 * refreshGroupItems then rebuilds the rows from groupInfos. Result codes from child screens keep
 * the list current: 11 removes one group locally, while 10 and 12 reload the whole list.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.CustomOrgListBean.GroupInfo;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomOrgListActivity extends SwipeBackActivity{
	List<GroupInfo> groupInfos;	// 自定义组的信息
	
	List<Map<String,Object>> groupItems = new ArrayList<Map<String,Object>>();
	private int[] itemLayout = {R.layout.item_list_fm};
	/**
	 * Parallel to viewIds. The click listener and the group id both bind to the row container, and
	 * "head" carries the whole GroupInfo to the head image view. onActivityResult finds rows by
	 * their groupId entry.
	 */
	String[] keys = {"name", "onItemClick", "groupId", "head"};
	private int[] viewIds = {R.id.tv_item_name, R.id.ll_item, R.id.ll_item, R.id.iv_item_head};
	MapListAdapter adapter = null;
	private ListView listView;
	
	View.OnClickListener clickListener = new CreateGroupClickListener(this);
	private View rightView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list);
		setIphoneTitle(R.string.custom_org);
		listView = (ListView)findViewById(R.id.lv_list);
		
		Map<Integer,String[]> itemKeys = new HashMap<Integer, String[]>();
		itemKeys.put(itemLayout[0], keys);
		Map<Integer,int[]> itemViewIds = new HashMap<Integer, int[]>();
		itemViewIds.put(itemLayout[0], viewIds);
		adapter = new MapListAdapter(this, groupItems, itemLayout, itemKeys, itemViewIds, ImageLoaderUtils.talkOptions);
		adapter.itemListener = new GroupListItemClickListener(this);
		listView.setAdapter(adapter);
		
		loadGroups();
		setLoadingViewListener(new GroupListLoadingListener(this));
	}
	
	/**
	 * 根据自定义组信息重新生成列表项
	 */
	final void refreshGroupItems() {
		if (groupItems.size() > 0) {
			groupItems.clear();
		}
		// Collections.reverse works in place. Rows therefore appear in the reverse of the stored
		// order, and groupInfos itself stays reversed after this call.
		Collections.reverse(groupInfos);
		for (GroupInfo groupInfo : groupInfos) {
			Map<String,Object> item = new HashMap<String, Object>();
			item.put(keys[0], groupInfo.getGroup_name());
			item.put(keys[1], new OpenGroupClickListener(this, groupInfo));
			item.put(keys[2], groupInfo.getGroup_id());
			item.put(keys[3], groupInfo);
			groupItems.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	
	final void loadGroups() {
		setLoadingViewState(1);
		GroupListCallback callback = new GroupListCallback(this, getAnanLoadingView());
		HttpManager.getInstance().getGroupList(callback);
	}

	/**
	 * 生成左侧按钮
	 */
	@Override
	protected View createLeftView() {
		return generateDefaultLeftView();
	}
	
	/**
	 * 生成右侧按钮
	 */
	@Override
	protected View createRightView() {
		rightView = generateTextRightView(R.string.create);
		rightView.setOnClickListener(clickListener);
		return rightView;
	}
	
	/**
	 * 给自定义组提供默认的名称
	 * @return 默认名称
	 */
	protected final String defaultGroupName() {
		String name = null;
		if (groupInfos == null) {
			name = getString(R.string.default_custom_org_name) + "1";
		}
		else {
			List<String> existNames = new ArrayList<String>();
			for (GroupInfo groupInfo : groupInfos) {
				existNames.add(groupInfo.getGroup_name());
			}
			
			String prefixName = getString(R.string.default_custom_org_name);
			// Picks the smallest suffix, starting at 1, that no existing name matches exactly.
			// Example: existing names prefix1 and prefix3 give prefix2, and before any groups have
			// loaded the result is prefix1.
			int nSuffix = 1;
			while (existNames.contains(prefixName + nSuffix)) {
				nSuffix++;
			}
			name = prefixName + nSuffix;
		}
		return name;
	}

	/**
	 * 根据返回码刷新列表，或移除已删除的自定义组。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 11: // 删除
			// Code 11 needs extras that hold the deleted groupId. The matching row is removed, and
			// when no rows remain the empty panel with an add-now action is shown. The same group
			// is then dropped from groupInfos, so defaultGroupName no longer counts its name.
			String groupId = data.getExtras().getString("groupId");
			int index = -1;
			for (int i = 0; i < groupItems.size(); i++) {
				if (groupItems.get(i).get(keys[2]).equals(groupId)) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				groupItems.remove(index);
				adapter.notifyDataSetChanged();
				if (groupItems.size() == 0) {
					// 显示空面板
					setLoadingViewState(0, false, R.drawable.icon_custom_org_empty, R.string.custom_group_list_empty_hint, R.string.add_now);
				}
			}

			GroupInfo group = null;
			// groupInfos is null until the first load completes.
			if (groupInfos != null) {
				for (GroupInfo groupInfo : groupInfos) {
					if (groupInfo.getGroup_id().equals(groupId)) {
						group = groupInfo;
						break;
					}
				}
			}
			if (group != null) {
				groupInfos.remove(group);
			}
			break;
			
		case 10 :
		// 12 is the code CustomOrgDetailActivity sets on finish after a rename or a member change.
		case 12: // 编辑名称或成员
			loadGroups();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
