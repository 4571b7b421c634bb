/*
 * Shows a drill-down contact browser: a search box above a stack of department and user list
 * fragments, with a horizontal breadcrumb bar naming each level. The root ContactListFragment is
 * the first entry of both crumbViews and crumbFragments. addCrumb pushes a new level onto both
 * lists and animates its fragment in, and removeCrumbFragments pops fragments from the top. The
 * two lists must stay the same length, because onBackPressed indexes the view list after checking
 * the fragment list's size.
 */
package com.prirarix.whistle.module.contact.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.fragment.ContactListFragment;
import com.prirarix.whistle.ui.fragment.GroupFragment;
import com.prirarix.whistle.ui.fragment.SearchFragment;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * 功能：从部门，用户列表开始的操作
 * <li>用户列表显示，搜索用户，自定义部门等网状跳转</li>
 */
@SuppressLint("UseSparseArrays")
public class ContactsActivity extends SwipeBackActivity implements View.OnClickListener {
	/** 顶部导航 */
	HorizontalScrollView crumbScrollView;
	/** 导航内容容器 */
	LinearLayout crumbContainer;
	/** 导航集合 */
	List<View> crumbViews = new ArrayList<View>();
	/** 当前部门列表 */
	private GroupFragment groupFragment;
	/** 每层部门列表 */
	List<Fragment> crumbFragments = new ArrayList<Fragment>();
	/** 用户列表 */
	private ContactListFragment contactListFragment;
	/** 点击导航事件 */
	private View.OnClickListener crumbClickListener = new CrumbClickListener(this);
	/** 是否是用来创建会话 */
	private boolean isStartForChat;

	/**
	 * 从最上层开始移除列表，直到只剩下 index 层
	 */
	static void removeCrumbFragments(ContactsActivity activity, int index) {
		// The size is read once, so the loop runs size - index times and each pass pops the
		// current top. With four levels and index 2 it removes the third and fourth levels,
		// leaving two. An index at or above the size removes nothing and commits an empty
		// transaction.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		int size = activity.crumbFragments.size();
		for (; index < size; index++) {
			// This is set before each removal so every popped fragment slides out to the right.
			ft.setCustomAnimations(R.anim.fm_left_in, R.anim.fm_right_out);
			ft.remove(activity.crumbFragments.get(activity.crumbFragments.size() - 1));
			activity.crumbFragments.remove(activity.crumbFragments.size() - 1);
		}
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		// A missing extra yields -1, so only an explicit value of 1 turns on chat-creation mode,
		// which also switches the title.
		isStartForChat = getIntent().getIntExtra("start_for", -1) == 1;

		setIphoneTitle(isStartForChat ? R.string.create_new_chat : R.string.contacts);
		setHideIMEWithoutEt(true);
		crumbScrollView = (HorizontalScrollView) findViewById(R.id.crumb_bar_hsv);
		crumbContainer = (LinearLayout) findViewById(R.id.crumb_bar_content);
		crumbContainer.getViewTreeObserver().addOnGlobalLayoutListener(new CrumbLayoutListener(this));
		// The bar stays hidden while only the root level exists; addCrumb makes it visible on the
		// first push.
		crumbScrollView.setVisibility(View.GONE);
		// 搜索
		SearchFragment searchFragment = new SearchFragment();
		searchFragment.searchView = findViewById(R.id.act_contacts_search);
		// 部门列表，也是第一层的用户列表
		groupFragment = contactListFragment = new ContactListFragment();
		groupFragment.groupId = "-1";
		groupFragment.title = getResources().getString(R.string.all_group);
		// 添加footView
		View footView = View.inflate(this, R.layout.footer_view_custom_org, null);
		footView.findViewById(R.id.footer_view_ll_item).setOnClickListener(this);
		groupFragment.footerView = footView;
		// 用户列表
		contactListFragment.startForChat = isStartForChat;
		// 添加到显示层
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.act_contacts_search, searchFragment);
		ft.add(R.id.act_contacts_list, contactListFragment);
		ft.commit();
		// 导航
		TextView crumb = (TextView) View.inflate(this, R.layout.item_crumb, null);
		crumb.setText(R.string.all_group);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DisplayUtils.dip2px(this, 5f), 0, 0, 0);
		crumb.setLayoutParams(layoutParams);
		// The root crumb gets its own listener rather than the shared crumbClickListener that
		// deeper levels use.
		crumb.setOnClickListener(new RootCrumbClickListener(this));
		crumbContainer.addView(crumb);
		crumbViews.add(crumb);
		// Both stacks are seeded with the root, so index 0 always refers to the top-level list.
		crumbFragments.add(contactListFragment);
	}

	@Override
	protected View createLeftView() {
		return generateDefaultLeftView();
	}

	/**
	 * <ul>
	 * 初始化创建导航
	 * <li>点击部门列表按钮后，显示下一级部门的用户列表</li>
	 * <li>此时要添加导航，切换用户列表</li>
	 * 
	 * @param item
	 *            导航显示的文字
	 * @param fragment
	 *            下一级部门列表
	 * */
	public final void addCrumb(String item, GroupFragment fragment) {
		crumbFragments.add(fragment);
		crumbScrollView.setVisibility(View.VISIBLE);
		TextView crumb = (TextView) View.inflate(this, R.layout.item_crumb, null);
		crumb.setText(item);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(DisplayUtils.dip2px(this, 5f), 0, 0, 0);
		crumb.setLayoutParams(lp);
		crumb.setOnClickListener(crumbClickListener);
		crumbContainer.addView(crumb);
		// The previous crumb is enabled so it can be clicked to go back; the crumb just added
		// keeps its inflated state.
		if (crumbViews.size() > 0) {
			((TextView) crumbViews.get(crumbViews.size() - 1)).setEnabled(true);
		}
		crumbViews.add(crumb);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fm_right_in, R.anim.fm_left_out);
		ft.add(R.id.act_contacts_list, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Only the result code is checked, so any returning request with code 13 reloads the user
		// list.
		case 13:// 刷新用户列表
			contactListFragment.refresh();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_view_ll_item:// 跳转自定义部门列表
			startActivity(new Intent(this, CustomOrgListActivity.class));
			break;
		}
	}

	public void onBackPressed() {
		// Clicking the crumb just below the top reuses the crumb navigation to step back one
		// level. The activity finishes only at the root.
		if (crumbFragments.size() > 1) {
			crumbViews.get(crumbViews.size() - 2).performClick();
		} else {
			super.onBackPressed();
		}
	};

	@Override
	public void finish() {
		// The keyboard is hidden before the window closes, whichever path finishes the activity.
		WhistleUtils.hideSoftInput(this);
		super.finish();
	};
}
