/*
 * Lets the user pick one member of a chat group and returns that member's user id to the caller as
 * the username extra with RESULT_OK. Member ids come from the chat server through EMClient; their
 * profiles are then fetched over HTTP and turned into row maps for a pinned-header list with a
 * letter side bar. Typing in the search field switches to a second list filtered by name, with the
 * keyword highlighted. Both lists share the same item layout, keys and view ids, and tapping a row
 * in either one finishes the activity with that user.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.http.HttpHandler;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.AnanLoadingView;
import com.prirarix.whistle.common.widget.BladeView;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.whistle.common.widget.PinnedHeaderListView;
import com.prirarix.whistle.widget.PinnedSectionAdapter;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickAtUserActivity extends IphoneTitleBarActivity {
	private String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pick_at_user);
		setIphoneTitle(R.string.title_select_group_member);
		
		Intent intent = getIntent();
		// Group id used for the server lookup, both on start and on every retry.
		groupId = intent.getStringExtra("groupId");
		
		listPanel = findViewById(R.id.list_panel);
		searchPanel = findViewById(R.id.search_panel);
		searchButton = (SearchEditText) findViewById(R.id.search_fake_button);
		memberList = (PinnedHeaderListView) findViewById(R.id.member_list);
		searchResultList = (ListView) findViewById(R.id.search_result_list);
		sideBar = (BladeView) findViewById(R.id.list_side_bar);
		// A letter with no recorded position is ignored, so tapping it does not move the list.
		sideBar.onItemClickListener = new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String letter) {
				Integer pos = letterPositions.get(letter);
				if (pos != null) {
					memberList.setSelection(pos);
				}
			}
		};
		
		// The adapter is also the scroll listener, so it can report which section header is
		// pinned; each change highlights that letter in the side bar.
		memberAdapter = new PinnedSectionAdapter(this, memberItems, names, sectionPositions, R.layout.item_select_group_member, itemKeys, itemViewIds);
		memberAdapter.onSectionChangedListener = new PinnedSectionAdapter.OnSectionChangedListener() {
			@Override
			public void onSectionChanged(String letter) {
				if (!TextUtils.isEmpty(letter)) {
					sideBar.setSelection(letter);
				}
			}
		};
		memberList.setAdapter(memberAdapter);
		memberList.setOnScrollListener(memberAdapter);
		memberList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.cloud_config_listview_head, memberList, false));
		
		Map<Integer, String[]> listViewKeysMap = new HashMap<Integer, String[]>();
		listViewKeysMap.put(itemLayout[0], itemKeys);
		Map<Integer, int[]> listViewIdsMap = new HashMap<Integer, int[]>();
		listViewIdsMap.put(itemLayout[0], itemViewIds);
		searchAdapter = new MapListAdapter(this, searchItems, itemLayout, listViewKeysMap, listViewIdsMap, 0, 0);
		// Teacher rows show the name in green and all others in the normal name color; a missing
		// flag counts as not a teacher.
		searchAdapter.viewBinder = new MapListAdapter.ViewBinder() {
			@Override
			public void bindView(int position, View view) {
				TextView nameView = (TextView) view.findViewById(R.id.item_user_name);
				Boolean teacherFlag = (Boolean) searchItems.get(position).get(itemKeys[4]);
				if (teacherFlag != null && teacherFlag) {
					nameView.setTextColor(getResources().getColor(R.color.color_green_text));
				} else {
					nameView.setTextColor(getResources().getColor(R.color.color_mainfragment_name));
				}
			}
		};
		searchResultList.setAdapter(searchAdapter);
		
		// Entering search hides the full list and shows the result list, and cancel does the
		// reverse; searching records which panel is visible for onBackPressed.
		searchButton.searchListener = new SearchEditText.OnSearchListener() {
			@Override
			public void onSearch() {
				searching = true;
				listPanel.setVisibility(View.GONE);
				searchPanel.setVisibility(View.VISIBLE);
			}
		};
		searchButton.cancelListener = new SearchEditText.OnCancelListener() {
			@Override
			public void onCancel() {
				searching = false;
				listPanel.setVisibility(View.VISIBLE);
				searchPanel.setVisibility(View.GONE);
			}
		};
		
		// Shown by the result list when it has no rows; its picture and tip are set only once a
		// non-empty search finds nothing.
		final AnanLoadingView emptyView = new AnanLoadingView(this);
		WhistleUtils.setEmptyViewWith(searchResultList, emptyView);
		searchButton.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Results are rebuilt from scratch on every edit, and a blank or whitespace-only
				// filter leaves the result list empty. Matching is a case-sensitive substring
				// test: the filter "ab" matches "xaby" but not "AB".
				searchItems.clear();
				String filter = s.toString().trim();
				if (!TextUtils.isEmpty(filter)) {
					searchResults.clear();
					for (OrgUserBean member : members) {
						if (member.getName().contains(filter)) {
							searchResults.add(member);
							searchItems.add(buildMemberItem(member, filter));
						}
					}
					
					if (searchResults.size() <= 0) {
						emptyView.setImageResource(R.drawable.pic_empty);
						emptyView.setTextTip(R.string.result_empty);
					}
				}
				searchAdapter.notifyDataSetChanged();
			}
		});
		
		setLoadingViewListener(new AnanLoadingViewClickListener() {
			@Override
			public void normalBtnLeftOnClick() {
			}
			@Override
			public void normalBtnOnClick() {
				fetchGroupMembers();
			}
		});
		fetchGroupMembers();
	}
	
	final void fetchGroupMembers() {
		EMClient.getInstance().groupManager().getGroup(groupId);
		// The asynchronous callbacks may arrive off the main thread, so both outcomes are posted
		// to the UI thread before they touch views or adapters.
		EMClient.getInstance().groupManager().asyncGetGroupFromServer(groupId, new EMValueCallBack<EMGroup>() {
			@Override
			public void onSuccess(final EMGroup value) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						requestMembersInfo(value.getMembers());
					}
				});
			}
			
			@Override
			public void onError(int error, String errorMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoadingViewState(0);
					}
				});
			}
		});
	}
	
	/**
	 * Builds one row map from itemKeys: head user, name, organization name, click listener and
	 * teacher flag. A null keyword gives the plain name for the full list; a search keyword gives
	 * the name with that keyword highlighted. The listener returns the user's id as username with
	 * RESULT_OK and closes the screen.
	 */
	private Map<String, Object> buildMemberItem(final OrgUserBean user, String keyword) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(itemKeys[0], user);
		if (keyword == null) {
			item.put(itemKeys[1], user.getName());
		} else {
			item.put(itemKeys[1], DensityUtils.highlightKeyword(user.getName(), keyword));
		}
		item.put(itemKeys[2], user.getOrg_name());
		item.put(itemKeys[3], new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("username", user.getUser_id());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		item.put(itemKeys[4], user.isTeacher());
		return item;
	}
	
	/**
	 * Sends the member ids as {"user":[ids]}. On success it replaces members and memberItems with
	 * the returned profiles in the order received, and a null result leaves the list empty. On
	 * failure it sets loading state 0, whose retry button calls fetchGroupMembers again.
	 */
	private void requestMembersInfo(List userIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", userIds);
		String json = WhistleUtils.gson.toJson(params);
		HttpManager.getInstance().getUsersInfo(json, new HttpHandler<List<OrgUserBean>>() {
			@Override
			public void handlerSuccess(List<OrgUserBean> result) {
				members.clear();
				memberItems.clear();
				if (result != null) {
					members.addAll(result);
				}
				for (OrgUserBean member : members) {
					memberItems.add(buildMemberItem(member, null));
				}
				memberAdapter.notifyDataSetChanged();
				dismissLoadingView();
			}
			
			@Override
			public void handlerFailure(int statusCode) {
				setLoadingViewState(0);
			}
		});
	}
	
	/**
	 * Parallel to itemViewIds: the click listener binds to the whole info panel, and both the name
	 * and the teacher flag go to the name view, where the search view binder applies the flag.
	 */
	String[] itemKeys = new String[]{"userHead", "userName", "userOrg", "onClick", "teacherFlag"};
	private int[] itemViewIds = new int[]{R.id.item_user_head, R.id.item_user_name, R.id.item_user_org, R.id.item_user_info_panel, R.id.item_user_name};
	private int[] itemLayout  = new int[] {R.layout.item_select_group_member};
	View listPanel, searchPanel;
	private SearchEditText searchButton;
	PinnedHeaderListView memberList;
	ListView searchResultList;
	private BladeView sideBar;
	PinnedSectionAdapter memberAdapter;
	MapListAdapter searchAdapter;
	List<String> names;
	Map<String, List<String>> namesByLetter;
	List<Integer> sectionPositions;
	Map<String, Integer> letterPositions;
	/**
	 * memberItems backs the full list and searchItems the search list; members holds the profiles
	 * that searches filter.
	 */
	List<Map<String, Object>> memberItems;
	List<OrgUserBean> members;
	List<OrgUserBean> searchResults;
	List<Map<String, Object>> searchItems;
	boolean searching;
	
	{
		// Created in an instance initializer so they exist before onCreate hands them to the
		// adapters.
		names = new ArrayList<String>();
		namesByLetter = new HashMap<String, List<String>>();
		sectionPositions = new ArrayList<Integer>();
		letterPositions = new HashMap<String, Integer>();
		memberItems = new ArrayList<Map<String, Object>>();
		members = new ArrayList<OrgUserBean>();
		searchResults = new ArrayList<OrgUserBean>();
		searchItems = new ArrayList<Map<String, Object>>();
	}
	
	@Override
	protected View createLeftView() {
		// The default left button is relabelled Cancel; the cast requires that view to be a
		// TextView.
		TextView leftView = (TextView) generateDefaultLeftView();
		leftView.setText(R.string.cancel);
		return leftView;
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves search mode and returns to the full list; only a press outside search
		// closes the screen.
		if (searching) {
			searchButton.toggleSearchMode(false);
		}else {
			finish();
		}
	}
	
}
