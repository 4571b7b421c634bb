/*
 * Drives a contact search panel: the typed text is sent as a GET query with range user and a limit
 * of 100, and the org and user entries in the reply become list rows. A search starts from Enter,
 * from the input's timeout callback, from the loading view's retry, or from load-more at the list
 * end. Enter and retry call resetSearch first, any text change also resets, and load-more appends.
 * resultItems doubles as the paging cursor, since its size is sent as the offset, and lastKeyword
 * stops repeat searches for unchanged text.
 */
package com.prirarix.whistle.module.contact.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.feedback.FeedbackHelper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.SearchRequestCallback;
import com.prirarix.whistle.common.http.SearchResultType;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.SearchAdapterHelper;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactSearchFragment extends BaseFragment implements View.OnKeyListener {

    /**
     * Not private so the listener classes in this package can read and set it. It holds the text
     * of the current search: the timeout listener skips text equal to it, and resetSearch and a
     * failed request empty it so the same text can be searched again.
     */
    String lastKeyword;
    Activity activity;
    AnanEditText searchInput;
    FanrRefreshListView resultList;
    SearchEditText searchEditText;
    View rootView;
    /**
     * Last reply body, replaced on each successful request before it is checked.
     */
    protected OrgTreeBean searchResult;
    private SearchAdapterHelper searchAdapterHelper;
    private WhistleLoadingView loadingView;
    private BaseAdapter adapter;
    /**
     * Same list object as the helper's dataList, so the fragment edits the helper's rows through
     * it; its size is the offset of the next page.
     */
    private List<Map<String, Object>> resultItems;
    /**
     * Trimmed text taken on Enter; onRetry reads the input into its own local instead.
     */
    private String keyword;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        activity = getActivity();
        searchEditText = (SearchEditText) view.findViewById(R.id.fm_search_et);

        // Showing and hiding the search bar toggles the result list and the root view's height
        // through setSearchActive.
        searchEditText.onSearchShowListener = new SearchShowListener(this);
        searchEditText.onSearchHideListener = new SearchHideListener(this);
        searchInput = searchEditText.editText;
        // The timeout listener set below gets onTimeout with the input text and onTextChanged on
        // edits; SearchTextListener turns these into a search and a reset.
        searchInput.setTimeout(1000L);

        searchInput.setOnKeyListener(this);
        searchInput.setTimeoutListener(new SearchTextListener(this));

        loadingView = (WhistleLoadingView) view.findViewById(R.id.loading_search);
        resultList = (FanrRefreshListView) view.findViewById(R.id.lv_search_result);
        resultList.setOnLoadMoreListener(new SearchLoadMoreListener(this));

        // If there is a parent fragment it must be a ConversationListFragment, or this cast throws
        // ClassCastException.
        searchAdapterHelper = new SearchAdapterHelper(
                ((ConversationListFragment) getParentFragment()), application);
        // Starts from an empty OrgTreeBean so the list has an adapter before any reply arrives.
        adapter = searchAdapterHelper.createAdapter(new OrgTreeBean(), true);
        resultItems = searchAdapterHelper.dataList;
        resultList.setAdapter(adapter);

        loadingView.listener = new WhistleLoadingView.ActionListener() {
            @Override
            public void onEmptyClick(View v) {

            }

            @Override
            public void onRetry() {
                // Same check as onKey: blank input shows a toast, otherwise the list is cleared
                // and the search rerun from offset 0.
                String keyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    CustomToast.makeText(activity, R.string.search_string_cannot_be_empty,
                            Toast.LENGTH_SHORT).show();
                } else {
                    resetSearch();
                    lastKeyword = keyword;
                    doSearch(keyword);
                }
            }
        };

        return view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter starts a search, so one press does not search twice.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            keyword = searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                CustomToast.makeText(activity, R.string.search_string_cannot_be_empty,
                        Toast.LENGTH_SHORT).show();
            } else {
                InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    // 隐藏虚拟键盘
                    imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
                }
                // resetSearch empties resultItems, so doSearch sends offset 0; lastKeyword is set
                // after the reset because resetSearch clears it.
                resetSearch();
                lastKeyword = keyword;
                doSearch(keyword);
            }
        }
        // Returning false leaves the key event unconsumed, so the edit text still handles it.
        return false;
    }

    public void setSearchActive(boolean isActive) {
        // Layout changes happen only when rootView is set; the analytics event below is sent on
        // every activation regardless.
        if (rootView != null) {
            resultList.setVisibility(isActive ? View.VISIBLE : View.GONE);
            rootView.getLayoutParams().height = isActive ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.requestLayout();
        }
        if (isActive) {
            AnalyticsUtils.onEvent(application, "049", AnalyticsUtils.buildParams());
        }
    }

    final void resetSearch() {
        // Clearing lastKeyword lets the timeout listener search the same text again, and clearing
        // the rows resets the next offset to 0.
        lastKeyword = "";
        loadingView.hide();
        if (resultItems != null) {
            resultItems.clear();
            adapter.notifyDataSetChanged();
        }
        resultList.setNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
    }

    public void doSearch(final String key) {
        loadingView.setState(1);
        WhistleHttpApi api = WhistleHttpApi.getInstance(activity);
        // The offset comes from the current row count, read when the request is built: with 100
        // rows loaded the next call asks for offset 100.
        int offset = resultItems.size();
        LoadingResponseCallback callback = new LoadingResponseCallback(loadingView, false) {

            @Override
            public void onFailure(HttpTask task) {
                super.onFailure(task);
                // Emptied on failure so a later timeout with unchanged text tries again.
                lastKeyword = "";
            }

            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);
                // The result is cast to DataObject and its data to OrgTreeBean, matching the
                // SearchResultType passed as the return type below.
                DataObject dataObject = (DataObject) task.result;
                searchResult = (OrgTreeBean) dataObject.getData();
                // Null data counts as a failed fetch: a toast is shown and no rows are added.
                if (searchResult == null) {
                    CustomToast.makeText(activity, R.string.network_data_get_failed,
                            Toast.LENGTH_SHORT).show();
                    loadingView.setState(2);
                } else if (searchResult.getSearchStr().equals(
                        searchInput.getText().toString().trim())) {
                    // 搜索结果与当前输入一致才对结果进行处理
                    int dataSize = searchResult.getOrg().size() + searchResult.getUser().size();
                    // An empty first page shows the empty title and image; an empty later page
                    // falls through, adds nothing and, being under 100, ends paging.
                    if (searchResult.getOrg().size() == 0 && searchResult.getUser().size() == 0
                            && searchResult.getOffset() == 0) {
                        loadingView.setEmptyTitle(R.string.search_results_empty);
                        loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                        loadingView.setState(0);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // A reply for offset 0 replaces any rows already present rather than appending
                    // to them.
                    if (searchResult.getOffset() == 0) { // 从首页拉取
                        resultItems.clear();
                    }

                    resultItems.addAll(searchAdapterHelper.buildItems(searchResult, lastKeyword));
                    adapter.notifyDataSetChanged();
                    // dataSize counts org plus user entries, so 60 orgs and 40 users make a full
                    // page of 100 and load-more stays enabled; 99 or fewer marks the end.
                    if (dataSize == 100) { // 返回满一页，可能还有更多数据
                        resultList.finishLoadMore();
                    } else {
                        resultList.setNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        // The limit of 100 here must match the full-page check in onSuccess.
        params.put("search", key);
        params.put("range", "user");
        params.put("offset", String.valueOf(offset));
        params.put("limit", "100");
        SearchRequestCallback searchCallback = new SearchRequestCallback(key, offset, callback);
        FeedbackHelper feedbackHelper = api.app.feedbackHelper;
        String url = FeedbackHelper.getSearchOrgQuery();
        Type returnType = new SearchResultType().getType();
        // The request runs through HttpExecutor, and its reply reaches the anonymous callback
        // above through SearchRequestCallback.
        HttpExecutor.execute(new HttpTask(100003, url, params, searchCallback,
                returnType, HttpRequest.HttpMethod.GET));
    }
}
