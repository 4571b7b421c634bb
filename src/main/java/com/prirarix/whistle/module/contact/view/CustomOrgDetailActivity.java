/*
 * Shows the members of one custom group in a grid and lets the user rename the group, publish a
 * notice to it, or pick members in an edit mode. initData reads groupId and groupName from the
 * intent, binds dataList to a MapListAdapter and calls loadMembers. Each grid entry is a map whose
 * keys are bound to views through the parallel keys and viewIds arrays; after exitEditMode the
 * list ends with an add tile and, when members remain, a delete tile. enterEditMode strips those
 * tiles and shows an unchecked mark on each member, toggleSelected fills selectedBeans, and
 * exitEditMode removes the picked rows if asked, rebuilds the tiles and recounts members. Rename
 * and member changes are kept in two flags so that finish can report them to the caller with
 * result code 12.
 */
package com.prirarix.whistle.module.contact.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.BaseBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.utils.InputDialog;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomOrgDetailActivity extends SwipeBackActivity implements View.OnClickListener{
	TextView memberCountView;
	String groupId;
	private String groupName;
	List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	MapListAdapter adapter;
	private int[] itemLayout = {R.layout.item_gridview_custom_org_detail};
	/**
	 * Each keys[i] is bound to viewIds[i], so click and long-click both go to the row container,
	 * and the delete-button flag and its icon both go to the same image view. exitEditMode also
	 * reads a "bean" entry from member maps; that key is not in this array, so no view is bound to
	 * it.
	 */
	String[] keys = {"name", "head", "onItemClick", "show_del_btn", "onLongClick", "del_btn_resId"};
	private int[] viewIds = {R.id.tv_item_gv_name, R.id.iv_item_gv_head, R.id.rl_item, R.id.iv_del_item, R.id.rl_item, R.id.iv_del_item};
	
	private GridView gridView;
	private TextView nameView;
	Button noticeButton;
	
	private boolean resultChanged;	// 是否已改名
	boolean memberChanged;	// 成员是否有变化
	
	boolean editMode; // 是否处于编辑模式
	View nameRow;
	TextView leftView;	// 左侧返回/取消按钮
	ImageView moreButton;	// 右侧更多按钮，编辑模式下隐藏
	
	/**
	 * Kept in the order the members were picked. Membership is tested with equals, so toggling the
	 * same bean a second time removes it again.
	 */
	List<BaseBean> selectedBeans = new ArrayList<BaseBean>();	// 选中的成员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_org_detail);
		setIphoneTitle(R.string.custom_org_detail_title);
		
		setLoadingViewListener(new LoadingViewListener(this));
		
		gridView = (GridView)findViewById(R.id.gv_custom_org);
		
		nameRow = findViewById(R.id.ll_custom_detail_name);
		nameRow.setOnClickListener(this);
		nameView = (TextView)findViewById(R.id.tv_custom_org_name);
		memberCountView = (TextView)findViewById(R.id.tv_member_count);
		noticeButton = (Button)findViewById(R.id.btn_custom_org_notice);
		noticeButton.setOnClickListener(this);
		
		initData();
	}
	
	/**
	 * The intent extras must be present, because groupId and groupName are read from them without
	 * a null check. Later code edits dataList in place and then calls notifyDataSetChanged to
	 * redraw the grid.
	 */
	final void initData() {
		Bundle bundle = getIntent().getExtras();
		groupId = bundle.getString("groupId");
		groupName = bundle.getString("groupName");
		nameView.setText(groupName);
		
		Map<Integer, String[]> gridKeys = new HashMap<Integer, String[]>();
		gridKeys.put(itemLayout[0], keys);
		Map<Integer, int[]> gridViewIds= new HashMap<Integer, int[]>();
		gridViewIds.put(itemLayout[0], viewIds);
		// There is only one item layout, so both lookup maps hold a single entry keyed by that
		// layout id.
		adapter = new MapListAdapter(this, dataList, itemLayout, 
				gridKeys, gridViewIds, ImageLoaderUtils.exifHeadOptions);
		adapter.itemListener =  new GroupItemClickListener(this);
		gridView.setAdapter(adapter);
		
		loadMembers();
	}
	
	/**
	 * Sets the loading view state first. The member request for groupId is sent under the current
	 * user's id only when the network check passes, and MembersCallback receives the reply.
	 */
	final void loadMembers() {
		setLoadingViewState(1);
		if (WhistleUtils.checkNetworkWithLoading(this, getAnanLoadingView())) {
			String userId = application.getCurrentUser().getUser_id();
			MembersCallback callback = new MembersCallback(this);
			HttpManager.getInstance().getMembers(userId, groupId, callback);
		}
	}
	
	/**
	 * Builds the trailing add tile. It has its own click and long-click listeners, and
	 * show_del_btn is false so no delete or check icon appears on it.
	 */
	final Map<String,Object> createAddItem() {
		Map<String,Object> addMap = new HashMap<String, Object>();
		addMap.put(keys[0], getString(R.string.add));
		addMap.put(keys[1], R.drawable.icon_custom_add);
		addMap.put(keys[2], new AddItemClickListener(this));
		addMap.put(keys[3], false);
		addMap.put(keys[4], new AddItemLongClickListener(this));
		return addMap;
	}
	
	/**
	 * Built like the add tile. exitEditMode appends it right after the add tile, and only when at
	 * least one member remains.
	 */
	final Map<String,Object> createDeleteItem() {
		Map<String,Object> delMap = new HashMap<String, Object>();
		delMap.put(keys[0], getString(R.string.delete));
		delMap.put(keys[1], R.drawable.icon_custom_remove);
		delMap.put(keys[2], new DeleteItemClickListener(this));
		delMap.put(keys[3], false);
		delMap.put(keys[4], new DeleteItemLongClickListener(this));
		return delMap;
	}
	
	/**
	 * 切换成员的选中状态
	 */
	final void toggleSelected(Map<String, Object> item, BaseBean bean) {
		// Example: picking members A and B and then tapping A again leaves selectedBeans = [B].
		// The title then shows 1 and the button stays enabled; deselecting B as well disables the
		// button and shows send_btn_panel again.
		if (selectedBeans.contains(bean)) {
			selectedBeans.remove(bean);
			item.put(keys[5], R.drawable.icon_custom_group_unchecked);
		}
		else {
			selectedBeans.add(bean);
			item.put(keys[5], R.drawable.icon_custom_group_checked);
		}
		noticeButton.setEnabled(!selectedBeans.isEmpty());
		findViewById(R.id.send_btn_panel).setVisibility(!selectedBeans.isEmpty() ? View.GONE : View.VISIBLE);
		adapter.notifyDataSetChanged();
		setIphoneTitle(getString(R.string.title_edit_custom_group, String.valueOf(selectedBeans.size())));
	}
	
	/**
	 * 进入编辑模式
	 */
	final void enterEditMode() {
		editMode = true;
		// 移除末尾的“添加”和“删除”两项
		ListUtils.removeLast(dataList);
		ListUtils.removeLast(dataList);
		// Every remaining member shows its delete view with the unchecked icon, which clears any
		// marks left from an earlier edit.
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, Object> item = dataList.get(i);
			item.put(keys[3], true);
			item.put(keys[5], R.drawable.icon_custom_group_unchecked);
		}
		adapter.notifyDataSetChanged();
		// Selection starts empty, so the button, now labelled remove, starts disabled and the
		// title shows a count of 0.
		selectedBeans.clear();
		noticeButton.setText(R.string.remove);
		noticeButton.setEnabled(!selectedBeans.isEmpty());
		findViewById(R.id.send_btn_panel).setVisibility(!selectedBeans.isEmpty() ? View.GONE : View.VISIBLE);
		nameRow.setEnabled(false);
		// moreButton and leftView are assigned in createRightView and createLeftView, and they
		// must exist before edit mode is entered.
		moreButton.setVisibility(View.GONE);
		setIphoneTitle(getString(R.string.title_edit_custom_group, String.valueOf(selectedBeans.size())));
		leftView.setText(R.string.cancel);
		leftView.setBackgroundDrawable(null);
	}
	
	/**
	 * 显示右上角的更多菜单
	 */
	final void showMorePopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_custom_group_more, null);
		// The last constructor argument makes the popup focusable. It opens below titleContainer,
		// shifted right by the container's full width.
		PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		view.findViewById(R.id.delete_group).setOnClickListener(new DeleteGroupClickListener(this, window));
		window.showAsDropDown(titleContainer, titleContainer.getWidth(), 0);
	}
	
	/**
	 * 显示底部的删除确认菜单
	 */
	final void showDeleteConfirmPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_custom_org_detail, null);
		// A full-screen popup pinned to the bottom of the window and shown with popwin_anim_style.
		// The del view confirms the removal and the cancel view closes the popup, and each
		// listener is given the window.
		PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(0x8c000000));
		window.setAnimationStyle(R.style.popwin_anim_style);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		view.findViewById(R.id.del).setOnClickListener(new ConfirmRemoveClickListener(this, window));
		view.findViewById(R.id.cancel).setOnClickListener(new CancelPopupClickListener(this, window));
		window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		window.update();
	}

	/**
	 * With updateGroup true the selected members are removed from dataList; with false the edit is
	 * only cancelled, as happens on back or on an empty selection. In both cases the selection is
	 * cleared and the trailing tiles are rebuilt.
	 */
	final void exitEditMode(boolean updateGroup) {
		editMode = false;
		List<Integer> removeIds = new ArrayList<Integer>();
		// The loop runs from the end and also clears show_del_btn on every item. As a result
		// removeIds holds indices in descending order: with members 0..4 and members 1 and 3
		// picked, it is [3, 1].
		for (int i = dataList.size() - 1; i >= 0; i--) {
			Map<String, Object> item = dataList.get(i);
			item.put(keys[3], false);
			for (BaseBean bean : selectedBeans) {
				if (bean.equals(item.get("bean"))) {
					removeIds.add(i);
					break;
				}
			}
		}
		selectedBeans.clear();
		if (updateGroup) {
			// The loop variable is an int, so remove takes an index, not an object. Removing the
			// larger index first keeps the smaller ones pointing at the same rows: after removing
			// index 3, index 1 is still the same member.
			for (int id : removeIds) dataList.remove(id);
		}
		// showDel is true when any member remains. Only then are the delete tile and an enabled
		// publish button shown; otherwise send_btn_panel is shown and the button is disabled.
		boolean showDel = dataList.isEmpty() == false;
		dataList.add(createAddItem());
		if (showDel) dataList.add(createDeleteItem());
		adapter.notifyDataSetChanged();
		noticeButton.setText(R.string.publish_notice);
		if (showDel) {
			noticeButton.setEnabled(true);
			findViewById(R.id.send_btn_panel).setVisibility(View.GONE);
		}
		else {
			noticeButton.setEnabled(false);
			findViewById(R.id.send_btn_panel).setVisibility(View.VISIBLE);
		}
		nameRow.setEnabled(true);
		moreButton.setVisibility(View.VISIBLE);
		setIphoneTitle(R.string.custom_org_detail_title);
		leftView.setText("");
		leftView.setBackgroundResource(R.drawable.front_back_sel);
		// The member count leaves out the appended tiles. With 3 members the list has 5 entries
		// and shows 5 - 2 = 3; with no members it holds only the add tile and shows 1 - 1 = 0.
		if (showDel) {
			memberCountView.setText(getString(R.string.group_member_count, String.valueOf(dataList.size() - 2)));
		}
		else {
			memberCountView.setText(getString(R.string.group_member_count, String.valueOf(dataList.size() - 1)));
		}
	}
	
	/**
	 * 生成左侧按钮
	 */
	@Override
	protected View createLeftView() {
		// Starts as an empty label with the front_back_sel background. enterEditMode turns it into
		// a cancel label, and exitEditMode restores this look.
		leftView = (TextView)generateTextLeftView("");
		leftView.setBackgroundResource(R.drawable.front_back_sel);
		leftView.setOnClickListener(new LeftViewClickListener(this));
		return leftView;
	}
	
	/**
	 * 生成右侧按钮
	 */
	@Override
	protected View createRightView() {
		moreButton = new ImageView(this);
		moreButton.setImageResource(R.drawable.notice_detail_more_sel);
		moreButton.setScaleType(ImageView.ScaleType.CENTER);
		moreButton.setOnClickListener(new RightViewClickListener(this));
		return moreButton;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_custom_detail_name:
			// Opens an input dialog filled in with the shown name, with maxLength 24 and request
			// code 1014. GroupNameResultListener receives the outcome.
			InputDialog dialog = new InputDialog(this);
			dialog.title = "组名称";
			dialog.hint = getString(R.string.custom_group_name_hint);
			dialog.confirmText = getString(R.string.finish);
			dialog.targetId = groupId;
			dialog.maxLength = 24;
			dialog.text = nameView.getText().toString();
			dialog.requestCode = 1014;
			dialog.inputType = 1;
			dialog.resultListener = new GroupNameResultListener();
			dialog.build().show();
			break;
		
		case R.id.btn_custom_org_notice:
			// In edit mode, an empty selection just leaves edit mode. Otherwise the selection is
			// sent as JSON through publishNotice, but only when the network is connected. Outside
			// edit mode the button opens NoticePublishActivity for the whole group.
			if (editMode) {
				if (selectedBeans.isEmpty()) {
					exitEditMode(false);
					return;
				}
				String selectionJson = buildSelectionJson();
				if (WhistleUtils.checkNetworkConnected(this)) {
					setLoadingViewState(1);
					NoticePublishCallback callback = new NoticePublishCallback(this);
					HttpManager.getInstance().publishNotice(groupId, null, selectionJson, 1, callback);
				}
			}
			else {
				Intent intent = new Intent(this, NoticePublishActivity.class);
				intent.putExtra("FROM_CUSTOM_ORG", true);
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupName", groupName);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Only RESULT_OK changes anything: it updates groupName and the name view and sets
	 * resultChanged for finish. It always returns false.
	 */
	private final class GroupNameResultListener implements PreferenceManager.OnActivityResultListener{
		@Override
		public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				groupName = data.getExtras().getString("groupName");
				nameView.setText(groupName);
				resultChanged = true;
			}
			return false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, back cancels the selection and removes no one, instead of leaving the
		// screen.
		if (editMode) {
			exitEditMode(false);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch looks at resultCode only and ignores requestCode. Any RESULT_OK reply must
		// carry groupName in its extras. Code 10 with isMemberChanged true reloads the grid and
		// sets memberChanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			resultChanged = true;
			groupName = data.getExtras().getString("groupName");
			nameView.setText(groupName);
			break;
		
		case 10:
			if (data.getExtras().getBoolean("isMemberChanged")) {
				loadMembers();
				memberChanged = true;
			}
			break;
			
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		// CustomOrgListActivity reloads its list when it receives 10 or 12.
		if (resultChanged || memberChanged) {
			setResult(12);
		}
		super.finish();
	}
	
	/**
	 * 构造选择发送内容的API参数
	 * @see {@code selectedBeans} 
	 * @return 参数字符串
	 */
	private String buildSelectionJson() {
		// {"org":[{"org":"组织ID","auth_id":"角色ID","auth":"角色标签"}],"user":["用户ID"]}
		JSONArray orgArray = new JSONArray();
		JSONArray userArray = new JSONArray();
		// Each OrgInfoBean becomes an object with org, auth_id and auth. Every other bean is cast
		// to OrgUserBean and adds only its user id. Example: one user u1 and no orgs give
		// {"org":[],"user":["u1"]}.
		for (BaseBean bean : selectedBeans) {
			if (bean instanceof OrgInfoBean) {
				OrgInfoBean orgBean = (OrgInfoBean)bean;
				JSONObject object = new JSONObject();
				// A JSONException is only printed, and the object is still added with whatever
				// fields were set before it.
				try {
					object.put("org", orgBean.getOrganization_id());
					object.put("auth_id", orgBean.getAuthority_id());
					object.put("auth", orgBean.getRecv_user_lable());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				orgArray.put(object);
			}
			else {
				OrgUserBean userBean = (OrgUserBean)bean;
				userArray.put(userBean.getUser_id());
			}
		}
		
		JSONObject resultObject = new JSONObject();
		try {
			resultObject.put("org", orgArray);
			resultObject.put("user", userArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject.toString();
	}
}
