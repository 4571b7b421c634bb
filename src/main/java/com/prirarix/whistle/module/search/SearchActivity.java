/*
 * Runs one search over apps and local notices and keeps a history of recent keywords. A pause in
 * typing or an Enter press calls search, which sets the searching flag, starts a request chain
 * bound to the presenter and the keyword, and saves the keyword in preferences. The SearchView
 * callbacks showGroupedResults and showResults cache each category's list, and refreshResultList
 * rebuilds resultList from that cache and clears the flag. When a notice or app message is
 * cancelled, a broadcast receiver reruns the notice search for the current keyword. Each item's
 * type decides both its grid span and what a click on it opens.
 */
package com.prirarix.whistle.module.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.SearchRequest;
import com.prirarix.whistle.common.listener.AppOpenHelper;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.base.MultiItemAdapter;
import com.prirarix.whistle.module.appmsg.view.AppMessageDetailActivity;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.module.notice.view.SendedNoticeDetailActivity;
import com.prirarix.whistle.module.search.adapter.SearchAdapter;
import com.prirarix.whistle.module.search.model.SearchItem;
import com.prirarix.whistle.module.search.presenter.SearchResultPresenter;
import com.prirarix.whistle.module.search.presenter.GroupedSearchResultConsumer;
import com.prirarix.whistle.module.search.presenter.AppResultToLocalSearchFunction;
import com.prirarix.whistle.module.search.presenter.NoticeSearchResultCallback;
import com.prirarix.whistle.module.search.presenter.SearchHistoryListType;
import com.prirarix.whistle.module.search.view.SearchView;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 */
@Route(path = "/core/main/search")
public class SearchActivity extends IphoneTitleBarActivity
		implements SearchView {

	/**
	 * 本地分类，应用
	 */
	private final String appListKey = "key_app_list";

	/**
	 * 本地分类，通知消息
	 */
	private final String noticeListKey = "key_notice_list";
	AnanEditText searchEditText;
	/**
	 * Holds the last keyword passed to search. It is used to skip repeated timeout searches, to
	 * retry, to rerun the notice search and to set each result's highlight.
	 */
	String searchKeyword;
	private View cancelButton;
	View cleanButton;
	private WhistleLoadingView loadingView;
	SearchAdapter resultAdapter;
	/**
	 * Passed to SearchAdapter at construction; this class only clears and refills it, never
	 * reassigns it. It is package-private so ClearHistoryClickListener can clear it.
	 */
	List<SearchItem> resultList = new ArrayList<>();
	/**
	 * key is local classification
	 */
	private Map<String, List<SearchItem>> cachedResults = new HashMap<>();
	/**
	 * Blocks a second search from starting; search sets it and only refreshResultList clears it.
	 */
	private boolean searching;
	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if ("com.prirarix.whistle.action_notice_is_canceled".equals(intent.getAction()) || "com.prirarix.whistle.action_app_msg_is_canceled".equals(intent.getAction())) {
				// Before the first search there is no keyword, so there is nothing to rerun.
				if (!TextUtils.isEmpty(searchKeyword) && mPresenter != null) {
					// query the local notices again for the current keyword
					SearchResultPresenter<SearchView> presenter = (SearchResultPresenter) mPresenter;
					WhistleApplication.getInstance().localSearcher.searchNotices(searchKeyword, new NoticeSearchResultCallback(presenter));
				}
			}
		}
	};

	@Override
	public BasePresenter initPresenter() {
		// Other code casts mPresenter to SearchResultPresenter, which relies on this factory.
		return new SearchResultPresenter<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core_activity_search);
		hideIphoneTitleBar();
		searchEditText = (AnanEditText) findViewById(R.id.item_search_et);
		cancelButton = findViewById(R.id.btn_search_cancel);
		cleanButton = findViewById(R.id.item_search_clean_btn);

		RecyclerView resultRecycler = (RecyclerView) findViewById(R.id.act_search_rv_result);
		loadingView = (WhistleLoadingView) findViewById(R.id.fm_search_loading);

		resultAdapter = new SearchAdapter(this, resultList);

		// The grid has four columns. Spacer, header, notice and keyword rows span all four, and
		// every other type takes one cell; for example, a header plus 5 apps lays out as a header
		// row, a row of 4 apps and a row of 1.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public final int getSpanSize(int position) {
				int i;
				switch (((SearchItem) resultAdapter.getItems().get(position)).type) {
					case 0: // spacer
					case 1: // header
					case 3: // notification
					case 4: // search keyword
						i = 4;
						break;
					default:
						i = 1;
						break;
				}
				return i;
			}
		});

		resultRecycler.setAdapter(resultAdapter);
		resultRecycler.setLayoutManager(gridLayoutManager);

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// INVISIBLE, not GONE, so the field keeps its width when the button hides.
				cleanButton.setVisibility(s.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchEditText.setTimeoutListener(new AnanEditText.TimeoutListener() {
			@Override
			public void onTextChanged() {

			}

			@Override
			public void onTimeout(String text) {
				// Trimmed text searches only if it is non-empty and differs from the last keyword.
				// For example, "  abc " becomes "abc" and is skipped when searchKeyword is already
				// "abc".
				text = text.trim();
				if (!TextUtils.isEmpty(text) && !text.equals(searchKeyword)) {
					search(text);
				}
			}
		});

		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter (KEYCODE_ENTER) on ACTION_DOWN only, so one press does not search twice.
				// Unlike the timeout path, it can repeat the same keyword. Returning false leaves
				// the key to the edit text as well.
				if (keyCode == 66 && event.getAction() == 0) {
					String keyWord = searchEditText.getText().toString().trim();
					if (TextUtils.isEmpty(keyWord)) {
						showToast(R.string.search_string_cannot_be_empty);
					} else {
						search(keyWord);
						WhistleUtils.hideSoftKeyboard(SearchActivity.this);
					}
				}
				return false;
			}
		});

		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// This also fires onTextChanged, which hides this button; the results stay as they
				// are.
				searchEditText.setText("");
			}
		});

		cancelButton.setOnClickListener(new ThrottleClickListener() {
			@Override
			public final void onContinuousClick(View v) {
				finish();
			}
		});

		loadingView.listener = new WhistleLoadingView.ActionListener() {
			@Override
			public void onEmptyClick(View v) {

			}

			@Override
			public final void onRetry() {
				// The retry reuses the last keyword, and search ignores it when it is empty.
				if (WhistleUtils.checkNetwork(SearchActivity.this)) {
					search(searchKeyword);
				}
			}
		};

		resultAdapter.setDragEventListener(new MultiItemAdapter.DragEventListener() {
			@Override
			public final boolean onItemLongClick(RecyclerView.ViewHolder v, int position) {
				// Returning false leaves the long press unconsumed.
				return false;
			}

			@Override
			public final void onItemClick(int position) {
				WhistleUtils.hideSoftKeyboard(SearchActivity.this);
				SearchItem searchItem = (SearchItem) resultAdapter.getItems().get(position);

				switch (searchItem.type) {
					case 2:
						// For app items, appJson holds the serialized AppBean. The app is recorded as
						// recent before it is opened.
						AppBean app = WhistleUtils.gson.fromJson(searchItem.appJson, AppBean.class);
						AppOpenHelper.recordRecentApp(app);
						AppOpenHelper.openApp(SearchActivity.this, app);
						break;
					case 3:
						// noticeType chooses the detail screen: 2 for an app message, 0 for a
						// received notice, 1 for a sent notice. Any other value opens nothing.
						if (2 == searchItem.noticeType) {
							Intent intent = new Intent(SearchActivity.this, AppMessageDetailActivity.class);
							intent.putExtra("only_msgId", true);
							intent.putExtra("msg_id", searchItem.id);
							startActivity(intent);
						} else if (0 == searchItem.noticeType) {
							Intent intent = new Intent(SearchActivity.this, NoticeDetailActivity.class);
							intent.putExtra("only_msgId", true);
							intent.putExtra("msg_id", searchItem.id);
							startActivity(intent);
						} else if (1 == searchItem.noticeType) {
							Intent intent = new Intent(SearchActivity.this, SendedNoticeDetailActivity.class);
							intent.putExtra("only_msgId", true);
							intent.putExtra("msg_id", searchItem.id);
							startActivity(intent);
						}
					default:
						break;
				}
			}
		});

		// Registered for the same two actions the receiver checks, and unregistered in onDestroy.
		BroadcastHelper.register(cancelReceiver, "com.prirarix.whistle.action_notice_is_canceled", "com.prirarix.whistle.action_app_msg_is_canceled");

		SearchResultPresenter presenter = (SearchResultPresenter) mPresenter;
		// With no saved history the empty string makes showKeyword do nothing.
		String history = AppPreferences.getString("key_recent_search_history_list", "");
		((SearchView) presenter.mView).showKeyword(history);
	}

	public final void search(String searchText) {
		// Empty text, or a call while another search is in progress, is ignored.
		if (!TextUtils.isEmpty(searchText) && !searching) {
			searchKeyword = searchText;
			loadingView.setState(1);

			searching = true;

			SearchResultPresenter<SearchView> presenter = (SearchResultPresenter) mPresenter;
			// Each emission of SearchRequest goes through AppResultToLocalSearchFunction and
			// reaches GroupedSearchResultConsumer; both are bound to the presenter and this
			// keyword.
			Observable.create(new SearchRequest(searchText))
					.flatMap(new AppResultToLocalSearchFunction(presenter, searchText))
					.subscribe(new GroupedSearchResultConsumer(presenter, searchText));

			// save the keyword at the head of the recent search history, at most 18 entries
			SearchResultPresenter<SearchView> historyPresenter = (SearchResultPresenter) mPresenter;
			String historyJson = AppPreferences.getString("key_recent_search_history_list", "");
			// Gives Gson the generic list type so the stored JSON decodes into a List of strings.
			Type type = new SearchHistoryListType(historyPresenter).getType();
			List<String> historyList = WhistleUtils.gson.fromJson(historyJson, type);
			// Gson returns null for the empty string, so the first search starts a fresh list.
			if (historyList == null) {
				historyList = new ArrayList<>();
			}
			// An equal entry is removed before the new one is inserted, so a repeated keyword
			// moves to the head. For example, [b, a, c] plus "a" becomes [a, b, c].
			String existing = null;
			for (String item : historyList) {
				if (item.equals(searchText)) {
					existing = item;
				}
			}
			if (existing != null) {
				historyList.remove(existing);
			}
			historyList.add(0, searchText);
			// With 18 stored entries, adding one gives 19, and subList(0, 18) drops the oldest.
			AppPreferences.put("key_recent_search_history_list", historyList.size() > 18 ? historyList.subList(0, 18) : historyList);
		}
	}

	@Override
	public final void showKeyword(String jsonList) {
		// The whole stored JSON string becomes a single keyword item under a history header and
		// replaces whatever resultList held. Empty input leaves the list untouched.
		if (!TextUtils.isEmpty(jsonList)) {
			resultList.clear();
			resultList.add(createHeaderItem(getString(R.string.search_history)));
			SearchItem keywordItem = new SearchItem(jsonList);
			keywordItem.type = 4;
			resultList.add(keywordItem);

			resultAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void showGroupedResults(List<SearchItem> appResults, List<SearchItem> noticeResults) {
		//clear cached result
		cachedResults.remove(appListKey);
		// A null or empty list drops the category, so refreshResultList omits its section.
		if (!CollectionUtils.isEmpty(appResults)) {
			cachedResults.put(appListKey, appResults);
		}

		cachedResults.remove(noticeListKey);
		if (!CollectionUtils.isEmpty(noticeResults)) {
			cachedResults.put(noticeListKey, noticeResults);
		}

		refreshResultList();
	}

	@Override
	public final void showResults(List<SearchItem> noticeResults) {
		//clear cached result
		cachedResults.remove(noticeListKey);
		if (!CollectionUtils.isEmpty(noticeResults)) {
			cachedResults.put(noticeListKey, noticeResults);
		}

		refreshResultList();
	}

	private void refreshResultList() {
		resultList.clear();

		List<SearchItem> appResult = cachedResults.get(appListKey);
		List<SearchItem> noticeResult = cachedResults.get(noticeListKey);

		// With both categories empty, the loading view shows the offline state when there is no
		// network, and otherwise the empty title and image. searching is cleared so a new search
		// can start.
		if (CollectionUtils.isEmpty(appResult) && CollectionUtils.isEmpty(noticeResult)) {
			// no result
			if (!WhistleUtils.isNetworkAvailable(this)) {
				loadingView.setState(4);
			} else {
				loadingView.setEmptyTitle(R.string.search_results_empty);
				loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
				loadingView.setState(0);
			}
			searching = false;
			return;
		}

		//show app
		if (!CollectionUtils.isEmpty(appResult)) {
			// The header shows the result count, for example the app label followed by "(3)" for
			// three apps.
			resultList.add(createHeaderItem(getString(R.string.core_search_app) + "(" + appResult.size() + ")"));
			resultList.addAll(appResult);
		}

		//show notification
		if (!CollectionUtils.isEmpty(noticeResult)) {
			// A full-width spacer and a header marked showDivider=true separate the notice section from
			// the apps.
			SearchItem spacer = new SearchItem();
			spacer.type = 0;
			resultList.add(spacer);

			SearchItem header = createHeaderItem(getString(R.string.core_search_notification) + "(" + noticeResult.size() + ")");
			header.showDivider = true;
			resultList.add(header);
			resultList.addAll(noticeResult);
		}

		// Every row, headers and spacer included, gets the current keyword as its highlight.
		for (SearchItem item : resultList) {
			item.highlight = searchKeyword;
		}
		searching = false;
		loadingView.setVisibility(View.GONE);
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the field, puts the cursor at the end and searches at once. If a search is already
	 * running, search ignores the call.
	 */
	public final void setKeywordAndSearch(String keyword) {
		searchEditText.setText(keyword);
		searchEditText.setSelection(keyword.length());
		search(keyword);
	}

	/**
	 * Type 1 makes the item a full-width header row in the span lookup.
	 */
	private static SearchItem createHeaderItem(String title) {
		SearchItem item = new SearchItem();
		item.type = 1;
		item.text = title;
		return item;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregister(cancelReceiver);
	}
}
