/*
 * Lets the user pick one group member to mention, returning that member's JID through setResult.
 * onCreate wires two lists over row maps of the same shape: an alphabetical member list with a
 * letter side bar, and a search result list shown in its place while search is open. loadMembers
 * fetches the group's users, fills in pinyin, drops the current user, sorts by pinyin initial,
 * then rebuilds the rows and the section tables that the adapter and side bar read. Tapping a row
 * in either list caches the user, sets RESULT_OK with the "userJid" extra and finishes.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.util.HanziToPinyin;
import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.BladeView;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.PinnedHeaderAdapter;
import com.prirarix.whistle.common.widget.PinnedHeaderListView;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择群成员
 * (挑选@对象)
 * 
 */
public class PickAtUserActivity extends IphoneTitleBarActivity {
	private SearchEditText searchEditText;
	PinnedHeaderListView memberList;
	ListView searchResultList;
	
	/** 索引的字母列表 */
	private List<String> sectionLetters = new ArrayList<String>();
	/** 索引与拼音列表 */
	private Map<String, List<String>> letterPinyins = new HashMap<String, List<String>>();
	/** 用于字母索引的position列表 */
	private List<Integer> sectionPositions = new ArrayList<Integer>();
	/** 用于字母索引与ListView可见位置的映射 */
	Map<String, Integer> letterPositions = new HashMap<String, Integer>();
	private BladeView sideBar;

	private PinnedHeaderAdapter memberAdapter;
	ContactListAdapter searchAdapter;
	
	private List<Map<String, Object>> memberItems = new ArrayList<Map<String, Object>>();
	/**
	 * Group users minus the current user, sorted by pinyin initial; also the pool that search
	 * filters.
	 */
	List<OrgUserBean> members = new ArrayList<OrgUserBean>();
	
	/**
	 * Members matching the current query, filled and cleared together with searchItems.
	 */
	List<OrgUserBean> searchMembers = new ArrayList<OrgUserBean>();
	List<Map<String, Object>> searchItems = new ArrayList<Map<String, Object>>();
	
	private String groupId;
	
	/**
	 * True while the search panel is shown; onBackPressed reads it to close the search instead of
	 * the screen.
	 */
	boolean searching;
	View listPanel;
	View searchPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pick_at_user);
		
		setIphoneTitle(R.string.title_select_group_member);
		hideTitleDivider();
		
		groupId = getIntent().getStringExtra("groupId");
	
		listPanel = findViewById(R.id.list_panel);
		searchPanel = findViewById(R.id.search_panel);
		searchEditText = (SearchEditText) findViewById(R.id.search_fake_button);
		memberList = (PinnedHeaderListView) findViewById(R.id.member_list);
		searchResultList = (ListView) findViewById(R.id.search_result_list);
		sideBar = (BladeView) findViewById(R.id.list_side_bar);
		sideBar.textColor = BladeView.TextColor.BLACK;
		sideBar.onLetterSelectedListener = new BladeView.OnLetterSelectedListener() {
			@Override
			public void onLetterSelected(String s) {
				// Letters that have no member have no entry, so the null check skips them rather
				// than unboxing null.
				if (letterPositions.get(s) != null) {
					int posision = letterPositions.get(s);
					memberList.setSelection(posision);
				}
			}
		};
		
		// itemKeys and itemViewIds are instance field initializers declared further down, so they
		// are already set when onCreate runs.
		memberAdapter = new PinnedHeaderAdapter(this, memberItems, sectionLetters, sectionPositions,
                R.layout.item_select_group_member,
                itemKeys,itemViewIds);
		// Returns true only for the head view and the teacher flag. userName and teacherFlag both
		// target item_user_name, so the Boolean case decorates the same TextView that shows the
		// name.
		memberAdapter.viewBinder = new PinnedHeaderAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data) {
				boolean result = false;
				
				if (view.getId() == R.id.item_user_head && data instanceof UserBean) {
					((CustomHeadView) view).setUserHead((UserBean) data);
					result = true;
				} else if (view.getId() == R.id.item_user_name && data instanceof Boolean) {
					TextView textView = (TextView) view;
					if ((boolean) (Boolean) data) {
						textView.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.padding_flag_teacher));
						IconicsDrawable teacherFlag = new IconicsDrawable(PickAtUserActivity.this, WhistleIconFont.Icon.ico_flag_teacher).colorRes(R.color.app_theme_color).sizeDp(TEACHER_FALG_ICON_SIZE);
						// Explicit bounds are required because setCompoundDrawables draws with the
						// drawable's current bounds, unlike the WithIntrinsicBounds variant.
						teacherFlag.setBounds(0, 0, teacherFlag.getMinimumWidth(), teacherFlag.getMinimumHeight());
						textView.setCompoundDrawables(null, null, teacherFlag, null);
					} else {
						// Padding and drawable are both reset so a view earlier bound for a
						// teacher doesn't keep the flag.
						textView.setCompoundDrawablePadding(0);
						textView.setCompoundDrawables(null, null, null, null);
					}
					result = true;
				}
				
				return result;
			}
		};
		memberList.setAdapter(memberAdapter);
		memberList.setOnScrollListener(memberAdapter);
		View listHeader = LayoutInflater.from(this).inflate(R.layout.divider_list_title, memberList, false);
		memberList.setPinnedHeaderView(listHeader);
		
		// ContactListAdapter takes keys and view ids per layout, so the one member layout is
		// mapped to the same keys and ids the member list uses.
		Map<Integer, String[]> searchItemKey = new HashMap<Integer, String[]>();
		searchItemKey.put(itemLayout[0], itemKeys);
		Map<Integer, int[]> searchItemsViewIds = new HashMap<Integer, int[]>();
		searchItemsViewIds.put(itemLayout[0], itemViewIds);		
		searchAdapter = new ContactListAdapter(this, searchItems, 
				itemLayout, 
				searchItemKey,
				searchItemsViewIds,
				0, 0);
		// Same binding as the member list binder; extensionData is not used.
		searchAdapter.viewBinder = new ContactListAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, Object extensionData) {
				boolean result = false;

				if (view.getId() == R.id.item_user_head && data instanceof UserBean) {
					((CustomHeadView) view).setUserHead((UserBean) data);
					result = true;
				} else if (view.getId() == R.id.item_user_name && data instanceof Boolean) {
					TextView textView = (TextView) view;
					if ((boolean) (Boolean) data) {
						textView.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.padding_flag_teacher));
						IconicsDrawable teacherFlag = new IconicsDrawable(PickAtUserActivity.this, WhistleIconFont.Icon.ico_flag_teacher).colorRes(R.color.app_theme_color).sizeDp(TEACHER_FALG_ICON_SIZE);
						teacherFlag.setBounds(0, 0, teacherFlag.getMinimumWidth(), teacherFlag.getMinimumHeight());
						textView.setCompoundDrawables(null, null, teacherFlag, null);
					} else {
						textView.setCompoundDrawablePadding(0);
						textView.setCompoundDrawables(null, null, null, null);
					}
					result = true;
				}

				return result;
			}
		};
		searchResultList.setAdapter(searchAdapter);
		
		searchEditText.onSearchShowListener = new SearchEditText.OnSearchShowListener() {
			@Override
			public void onSearchShow() {
				searching = true;
				listPanel.setVisibility(View.INVISIBLE);
				searchPanel.setVisibility(View.VISIBLE);
				
				// The empty view is hidden on open so the no-results message doesn't appear before
				// anything is typed.
				View emptyView = searchResultList.getEmptyView();
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}

		};
		searchEditText.onSearchHideListener = new SearchEditText.OnSearchHideListener() {
			@Override
			public void onSearchHide() {
				searching = false;
				listPanel.setVisibility(View.VISIBLE);
				searchPanel.setVisibility(View.INVISIBLE);
				
				// Results are cleared on hide, so reopening search starts empty. The adapter is
				// notified so the list never lays out stale rows.
				searchMembers.clear();
				searchItems.clear();
				searchAdapter.notifyDataSetChanged();
			}
		};

		// Empty view for the search list, built once and attached only while the query is
		// non-empty.
		final WhistleLoadingView view = new WhistleLoadingView(this);
		view.setEmptyImage(R.drawable.icon_app_or_file_empty);
		view.setEmptyTitle(R.string.search_results_empty);
		WhistleUtils.setListEmptyView(searchResultList, view);
		
		searchEditText.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence inputKeywords, int start, int before, int count) {
				// Each change rebuilds the results from scratch over all members. A member matches
				// when the name contains the text as typed, or the pinyin contains it ignoring
				// case: typing "Zh" matches pinyin "zhangsan", while the name test is
				// case-sensitive.
				if (inputKeywords.length() > 0) {
					if (searchResultList.getEmptyView() == null) {
						searchResultList.setEmptyView(view);
					}
					view.setState(0);
					
					searchMembers.clear();
					searchItems.clear();
					
					for (final OrgUserBean bean : members) {
						if (bean.getName().contains(inputKeywords)
								|| bean.getPinyin().toLowerCase().contains(inputKeywords.toString().toLowerCase())) {
							searchMembers.add(bean);
							
							Map<String, Object> item = new HashMap<String, Object>();
							item.put(itemKeys[0], bean);
							// Here the name carries the highlighted keyword, where the member list
							// puts the plain name.
							item.put(itemKeys[1], AppAvailabilityUtils.highlightKeyword(PickAtUserActivity.this, bean.getName(), inputKeywords.toString()));
							item.put(itemKeys[2], bean.getOrg_name() + WhistleUtils.getUserOrgSuffix(bean));
							// 项目布局的点击事件
							View.OnClickListener itemListener = new View.OnClickListener()	{
								@Override
								public void onClick(View v) {
									// The picked user goes into the application's user cache under
									// getUser_id; only the JID is returned in the result.
									application.userCache.putUser(bean.getUser_id(), bean);
									
									Intent intent = new Intent();
									intent.putExtra("userJid", bean.getJid());
									setResult(RESULT_OK, intent);
									finish();
								}
							};
							item.put(itemKeys[3], itemListener);
							item.put(itemKeys[4], bean.isTeacher());
							searchItems.add(item);
						}
					}
					searchAdapter.notifyDataSetChanged();

				} else {
					// Detaching the empty view for an empty query keeps the no-results message off
					// a blank search.
					searchResultList.setEmptyView(null);
					searchMembers.clear();
					searchItems.clear();

					searchAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	
		// Retry from the loading view repeats the whole fetch.
		setLoadingViewListener(new WhistleLoadingView.ActionListener() {
			@Override
			public void onRetry() {
				loadMembers();
			}
			
			@Override
			public void onEmptyClick(View v) {}
		});
		loadMembers();
		
		// 调整输入框(搜索框)的键盘(输入法)有关的功能特性
		setHideIMEWithoutEt(true);
	}
	
	final void loadMembers() {
		LoadingResponseCallback callback = new LoadingResponseCallback(actLoadingView) {			 
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(HttpTask task) {
				super.onSuccess(task);
				
				// The task's result is cast to a DataObject of OrgTreeBean; its user list becomes
				// the new member pool.
				DataObject<OrgTreeBean> dataObject = (DataObject<OrgTreeBean>) task.result;
				OrgTreeBean orgTreeBean = dataObject.getData();
				members.clear();
				memberItems.clear();
				members.addAll(orgTreeBean.getUser());
				
				// 把自己从list中剔除掉
				UserBean selfUser = null;
				
				for (final OrgUserBean bean : members) {
					// Members without pinyin get the target of the first token from their name;
					// the others have every '.' removed. The sort and section steps take
					// substring(0, 1), so each pinyin must end up non-empty.
					if (TextUtils.isEmpty(bean.getPinyin())) {
						List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(bean.getName());
						bean.setPinyin(tokens.get(0).target);
					} else {
						bean.setPinyin(bean.getPinyin().replaceAll("\\.", ""));
					}
					// Matched by getId against the current user; if none matches, selfUser stays
					// null and the remove below takes nothing out, since every element was already
					// dereferenced in this loop.
					if (application.getCurrentUser().getId().equals(bean.getId())) {
						selfUser = bean;
					}
				}
				
				// 剔除自己
				members.remove(selfUser);
				
				// Only the first letter is compared, ignoring case; Collections.sort is stable, so
				// members sharing an initial keep the order they arrived in.
				Collections.sort(members, new Comparator<UserBean>() {
					@Override
					public int compare(UserBean lhs, UserBean rhs) {
						return lhs.getPinyin().substring(0, 1).toLowerCase()
								.compareTo(rhs.getPinyin().substring(0, 1)
										.toLowerCase());
					}
				});
		
				int sectionLetterIndex = 0;
				for (final OrgUserBean bean : members) {
					// 配置listview列表
					Map<String, Object> item = new HashMap<String, Object>();
					item.put(itemKeys[0], bean);
					item.put(itemKeys[1], bean.getName());
					item.put(itemKeys[2], bean.getOrg_name() + WhistleUtils.getUserOrgSuffix(bean));
					// 项目布局的点击事件
					View.OnClickListener itemListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							application.userCache.putUser(bean.getUser_id(), bean);
							
							Intent intent = new Intent();
							intent.putExtra("userJid", bean.getJid());
							setResult(RESULT_OK, intent);
							
							finish();
						}
					};
					item.put(itemKeys[3], itemListener);
					item.put(itemKeys[4], bean.isTeacher());
					memberItems.add(item);
					
					// 分类字母索引排序
					String sectionText = bean.getPinyin().substring(0, 1).toUpperCase();
					if (sectionLetters.contains(sectionText)){
						letterPinyins.get(sectionText).add(bean.getPinyin());
					} else {
						sectionLetters.add(sectionText);
						List<String> pinyinList = new ArrayList<String>();
						pinyinList.add(bean.getPinyin());
						letterPinyins.put(sectionText, pinyinList);
					}
				}
				
				// 配置用于分类字母索引的 在PinnedHeaderAdapter里会用到
				for (int i = 0; i < sectionLetters.size(); i++) {
					letterPositions.put(sectionLetters.get(i), sectionLetterIndex);
					sectionPositions.add(sectionLetterIndex);
					sectionLetterIndex += letterPinyins.get(sectionLetters.get(i)).size();
				}

				// Rows and section tables are all filled before the adapter is notified.
				memberAdapter.notifyDataSetChanged();
			}
		};
		callback.errorMessage = "获取群成员列表失败，请稍后重试";
		
		WhistleHttpApi.getInstance().getGroupUserInfo(groupId, Integer.MAX_VALUE, callback);
	}
	
	@Override
	protected View createLeftView() {
		TextView tv = (TextView) generateDefaultLeftView();
		tv.setText(R.string.cancel);
		return tv;
	}
	
	@Override
	public void onBackPressed() {
		// While searching, Back only closes the search via setSearching(false); otherwise it
		// finishes without setting a result.
		if (searching) {
			searchEditText.setSearching(false);
		} else {
			finish();
		}
	}
	
	/**
	 * Size in dp of the teacher flag drawn after a name.
	 */
	private static final int TEACHER_FALG_ICON_SIZE = 16;
	
	private int[] itemLayout = { R.layout.item_select_group_member };
	/**
	 * Parallel to itemViewIds: the value under each key is bound to the view at the same index, so
	 * onClick goes to the info panel and teacherFlag shares item_user_name with userName.
	 */
	String[] itemKeys = new String[] { "userHead", "userName", "userOrg", "onClick", "teacherFlag" };
	private int[] itemViewIds = new int[] { 
			R.id.item_user_head, 
			R.id.item_user_name, 
			R.id.item_user_org, 
			R.id.item_user_info_panel,
			R.id.item_user_name
	};
}
