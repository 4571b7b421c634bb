/*
 * Shows the members of one notice group, organizations first and then users, and lets the user
 * remove members or add more. On start, loadMembers fetches the members over HTTP, and showMembers
 * turns the result into one map per row for MapListAdapter. The launching intent picks one of two
 * modes. In delete mode a tap toggles a row, and checked rows collect in selectedItems until the
 * title-bar delete button sends them. In the other mode a swipe menu deletes one row and the add
 * button opens SelectUserActivity. A successful change sets memberChanged, which finish returns to
 * the caller under result code 10.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.hyphenate.easeui.EaseConstant;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.http.HttpHandler;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.utils.CallPhoneClickListener;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.widget.AnanLoadingView;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.whistle.widget.swipemenu.SwipeMenu;
import com.prirarix.whistle.widget.swipemenu.SwipeMenuCreator;
import com.prirarix.whistle.widget.swipemenu.SwipeMenuItem;
import com.prirarix.whistle.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.prirarix.whistle.ui.ChatActivity;

public class NoticeGroupListActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
	/**
	 * One map per row, rebuilt by showMembers; the same map instances are what the check listener
	 * and the swipe menu put into selectedItems.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	/**
	 * memberChanged is reported back in finish; isDelMode is fixed in onCreate and decides the
	 * title, the title-bar buttons, the swipe menu and what a row tap does.
	 */
	boolean memberChanged, isDelMode;
	String groupId;
	MapListAdapter adapter;
	/**
	 * Empty user placed under has_phone_number in organization rows, where user rows hold the real
	 * user.
	 */
	OrgUserBean defaultUser = new OrgUserBean();
	
	private int[] itemLayout = new int[]{R.layout.item_list_org_tree};
	/**
	 * Parallel to itemViewIds, so key i binds to view i: showCB and isChecked both drive the check
	 * box, and call and has_phone_number both go to the phone icon. Reordering one array without
	 * the other mis-binds every row.
	 */
	String[] itemKeys = new String[]{
			"showCB", "isChecked", "name", "head", "showArrow", "show_phone", 
			"show_msg", "call", "has_phone_number", "send_msg", "showParentOrg", "parentOrg", "isTeacher"};
	private int[] itemViewIds = new int[]{
			R.id.cb_item_org_tree, R.id.cb_item_org_tree, R.id.tv_item_org_tree_name, R.id.iv_item_org_tree_head, R.id.iv_item_org_tree_arrow, R.id.iv_item_org_tree_phone, 
			R.id.iv_item_org_tree_msg, R.id.iv_item_org_tree_phone, R.id.iv_item_org_tree_phone, R.id.iv_item_org_tree_msg, R.id.tv_item_user_desc, R.id.tv_item_user_desc, R.id.tv_item_org_tree_name};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// A missing extra defaults to 0, which selects the normal add-and-view mode.
		isDelMode = intent.getIntExtra("notice_group_is_del_mode", 0) == 3001;
		groupId = intent.getStringExtra("notice_group_id");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout_swipe_list);
		setIphoneTitle(isDelMode ? R.string.del_group_user : R.string.group_user);
		SwipeMenuListView listview = (SwipeMenuListView) findViewById(R.id.common_swipe_list_lv);
		
		Map<Integer, String[]> listViewKeysMap = new HashMap<Integer, String[]>();
		listViewKeysMap.put(itemLayout[0], itemKeys);
		Map<Integer, int[]> listViewIdsMap = new HashMap<Integer, int[]>();
		listViewIdsMap.put(itemLayout[0], itemViewIds);
		adapter = new MapListAdapter(NoticeGroupListActivity.this, dataList, itemLayout, listViewKeysMap, listViewIdsMap, ImageLoaderUtils.exifHeadOptions);
		// A fresh MemberCheckListener is attached on every bind, tied to the map at that position,
		// so a recycled row view updates the right item.
		adapter.viewBinder = new MapListAdapter.ViewBinder() {
			@Override
			public void bindView(int position, View view) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_org_tree);
				checkBox.setOnCheckedChangeListener(new MemberCheckListener(dataList.get(position)));
			}
		};
		listview.setAdapter(adapter);
		// Single-row swipe delete is offered only outside delete mode, where rows have no batch
		// selection.
		if (!isDelMode) {
			listview.setMenuCreator(new SelectUserBtnCreator());
			listview.setOnMenuItemClickListener(swipeListener);
		}
		listview.setOnItemClickListener(this);
		// The loading view's retry button repeats the member request.
		setLoadingViewListener(new AnanLoadingView.LoadingViewListener() {
			@Override
			public void normalBtnLeftOnClick() {
			}
			@Override
			public void normalBtnOnClick() {
				loadMembers();
			}
		});
		loadMembers();
	}
	
	final void loadMembers() {
		// The loading state is set before the network check; when the check fails, no request is
		// sent.
		setLoadingViewState(1);
		if (WhistleUtils.checkNetworkWithLoading(this, getAnanLoadingView())) {
			String userId = application.getCurrentUser().getUser_id();
			// On success showMembers fills the list; on failure state 0 is set, the same state
			// showMembers uses for an empty result.
			final HttpHandler<OrgTreeBean> h = new HttpHandler<OrgTreeBean>() {
				@Override
				public void handlerSuccess(OrgTreeBean result) {
					showMembers(result);
				}
				
				@Override
				public void handlerFailure(int statusCode) {
					setLoadingViewState(0);
				}
			};
			
			HttpManager.getInstance().getGroupMembers(userId, groupId, h);
		}
	}
	
	/**
	 * Sends every map in selectedItems as a removal from this group. On success the selection is
	 * cleared before reloading, because the reloaded rows are new maps and the old ones would
	 * otherwise stay in selectedItems. memberChanged is set so the caller can refresh.
	 */
	private void deleteSelectedMembers() {
		if (WhistleUtils.checkNetworkWithToast(this)) {
			setLoadingViewState(1);
			HttpHandler<String> h = new HttpHandler<String>() {
				@Override
				public void handlerSuccess(String response) {
					memberChanged = true;
					selectedItems.clear();
					loadMembers();
				}
				
				@Override
				public void handlerFailure(int statusCode) {
					dismissLoadingView();
				}
			};
			String json = buildSelectedJson();
			HttpManager.getInstance().updateNoticeGroup(groupId, null, json, 1, h);
		}
	}
	
	/**
	 * Rebuilds dataList only when the response holds at least one organization or user. A null
	 * bean, or two empty lists, leaves the old rows in place and sets state 0 instead.
	 */
	private void showMembers(OrgTreeBean bean) {
		if (bean != null && (bean.getOrg() != null && bean.getOrg().size() > 0
				|| bean.getUser() != null && bean.getUser().size() > 0)) {
			dataList.clear();
			List<OrgInfoBean> orgList = bean.getOrg();
			if (orgList != null && orgList.size() > 0) {
				for (OrgInfoBean org : orgList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(itemKeys[0], "show_check_box");
					map.put(itemKeys[1], selectedItems.contains(map));
					map.put(itemKeys[2], org.getName());
					map.put(itemKeys[3], org);
					map.put(itemKeys[4], false);
					map.put(itemKeys[5], false);
					map.put(itemKeys[6], false);
					// Organization rows hide both the phone and message icons and get
					// callClickListener, whose onClick does nothing.
					map.put(itemKeys[7], callClickListener);
					map.put(itemKeys[8], defaultUser);
					map.put(itemKeys[9], callClickListener);
					// an organization shows its parent, the second to last entry of its path
					List<OrgInfoBean> orgPath = org.getOrgPath();
					String parentName;
					// Example: the path [School, Grade 7, Class 2] gives the parent Grade 7. A
					// path of one entry or none gives an empty name, which also hides the
					// description view.
					if (orgPath != null && orgPath.size() > 1) {
						parentName = orgPath.get(orgPath.size() - 2).getName();
					} else {
						parentName = "";
					}
					map.put(itemKeys[10], !TextUtils.isEmpty(parentName));
					map.put(itemKeys[11], parentName);
					map.put(itemKeys[12], false);
					dataList.add(map);
				}
			}
			List<OrgUserBean> userList = bean.getUser();
			if (userList != null && userList.size() != 0) {
				for (final OrgUserBean user : userList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(itemKeys[0], "show_check_box");
					map.put(itemKeys[1], selectedItems.contains(map));
					map.put(itemKeys[2], user.getName());
					map.put(itemKeys[3], user);
					map.put(itemKeys[4], false);
					// Call and message icons are hidden on the current user's own row and on every
					// row in delete mode.
					boolean isSelf = WhistleApplication.getInstance().getCurrentUserId().equals(user.getUser_id());
					map.put(itemKeys[5], !isSelf && !isDelMode);
					map.put(itemKeys[6], !isSelf && !isDelMode);
					map.put(itemKeys[7], new CallPhoneClickListener(user, this));
					map.put(itemKeys[8], user);
					// Opens a one-to-one chat with this user; the final user captured here keeps
					// each row's listener bound to its own member.
					map.put(itemKeys[9], new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NoticeGroupListActivity.this, ChatActivity.class);
							intent.putExtra(EaseConstant.EXTRA_USER_ID, user.getUser_id());
							startActivity(intent);
						}
					});
					// a user shows the organization it belongs to, the last entry of its path
					List<OrgInfoBean> orgPath = user.getOrgPath();
					String orgName;
					// Example: the path [School, Grade 7] shows Grade 7; an empty or missing path
					// hides the description.
					if (orgPath != null && orgPath.size() > 0) {
						orgName = orgPath.get(orgPath.size() - 1).getName();
					} else {
						orgName = "";
					}
					map.put(itemKeys[10], !TextUtils.isEmpty(orgName));
					map.put(itemKeys[11], orgName);
					map.put(itemKeys[12], user.isTeacher());
					dataList.add(map);
				}
			}
			adapter.notifyDataSetChanged();
			dismissLoadingView();
		} else {
			setLoadingViewState(0);
		}
	}
	
	/**
	 * Keeps selectedItems in step with one row's check box and mirrors the state into the row's
	 * isChecked entry, so a re-bound view shows it again. It dereferences rightView, so it relies
	 * on createRightView having run.
	 */
	final class MemberCheckListener implements CompoundButton.OnCheckedChangeListener {
		private Map<String, Object> itemData;
		public MemberCheckListener(Map<String, Object> itemData) {
			this.itemData = itemData;
		}
		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				selectedItems.add(itemData);
			}else {
				selectedItems.remove(itemData);
			}
			itemData.put(itemKeys[1], isChecked);
			// The delete button stays enabled while at least one row is selected; for example,
			// checking two rows and unchecking one leaves it enabled.
			rightView.setEnabled(selectedItems.size() > 0);
		}
	}
	
	/**
	 * Produces {"org":[{"org":id,"auth_id":id,"auth":label},...],"user":[userId,...]} from
	 * selectedItems. Rows whose head entry is an OrgInfoBean go into org; every other row is cast
	 * to OrgUserBean, so each selected map must hold one of these two types.
	 */
	final String buildSelectedJson() {
		JSONArray orgArray = new JSONArray();
		JSONArray userArray = new JSONArray();
		
		for (Map<String, Object> map : selectedItems) {
			Object dataObj  = map.get(itemKeys[3]);
			if(dataObj instanceof OrgInfoBean) {
				OrgInfoBean orgBean = (OrgInfoBean) dataObj;
				JSONObject object = new JSONObject();
				try {
					object.put("org", orgBean.getOrganization_id());
					object.put("auth_id", orgBean.getAuthority_id());
					object.put("auth", orgBean.getRecv_user_lable());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				orgArray.put(object);
			}else {
				OrgUserBean userBean = (OrgUserBean) dataObj;
				userArray.put(userBean.getUser_id());
			}
		}
		JSONObject objects = new JSONObject();
		try {
			objects.put("org", orgArray);
			objects.put("user", userArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In delete mode a tap flips the check box, which fires MemberCheckListener just as a
		// direct tap on the box would.
		if (isDelMode) {
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_org_tree);
			checkBox.setChecked(!checkBox.isChecked());
		}else {
			Map<String, Object> itemMap = dataList.get(position);
			Object dataObj  = itemMap.get(itemKeys[3]);
			// Rows whose head entry is not a UserBean do nothing when tapped.
			if (dataObj instanceof UserBean) {
				UserBean user = (UserBean) dataObj;
				WhistleUtils.showPersonalCard(this, user);
			}
		}
	}

	@Override
	protected View createLeftView() {
		View view;
		// In delete mode the left button is a Cancel text that closes the screen through finish,
		// so memberChanged is still returned.
		if (isDelMode) {
			view = generateTextLeftView(R.string.cancel);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else {
			view = generateDefaultLeftView();
		}
		return view;
	}
	
	private View rightView;
	@Override
	protected View createRightView() {
		// Kept in a field so MemberCheckListener can enable it; in delete mode it starts disabled
		// because nothing is selected yet.
		rightView = generateTextRightView(isDelMode ? R.string.delete : R.string.add);
		if (isDelMode) {
			rightView.setEnabled(false);
		}
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDelMode) {//批量删除操作 
					deleteSelectedMembers();
				}else {
					// Request code 10 opens user selection for this group; onActivityResult reads
					// the reply by its result code.
					Intent intent = new Intent(NoticeGroupListActivity.this, SelectUserActivity.class);
					intent.putExtra("JUMP_TO_SELECT_USER", 3);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, 10);
				}
			}
		});
		return rightView;
	}

	/**
	 * Builds the single red Delete item shown when a row is swiped; its width is 57 dp converted
	 * to pixels for the screen density.
	 */
	private final class SelectUserBtnCreator implements SwipeMenuCreator {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(NoticeGroupListActivity.this);
			openItem.setBackgroundResource(R.drawable.iphone_title_btn_red_bg_style);
			openItem.setWidth(DensityUtils.dip2px(57.0F, NoticeGroupListActivity.this));
			openItem.setTitle(R.string.delete);
			openItem.setShadowLayerColor(0xE54F4F);
			openItem.setTitleSize(13);
			openItem.setTitleColor(getResources().getColor(R.color.white_color));
			menu.addMenuItem(openItem);
		}
	}
	
	List<Map<String, Object>> selectedItems = new ArrayList<Map<String,Object>>();
	/**
	 * Reuses the batch path for one row: the selection is replaced by the swiped row alone, which
	 * is then sent as a deletion.
	 */
	private SwipeMenuListView.OnMenuItemClickListener swipeListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			selectedItems.clear();
			selectedItems.add(dataList.get(position));
			deleteSelectedMembers();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code. A result of 10 must come with
		// non-null data carrying isMemberChanged, and only a true value triggers a reload.
		switch (resultCode) {
		case 10:
			Bundle extras = data.getExtras();
			memberChanged = extras.getBoolean("isMemberChanged");
			if (memberChanged) {
				loadMembers();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("isMemberChanged", memberChanged);
		setResult(10, data);
		super.finish();
	}
	
	View.OnClickListener callClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
}
