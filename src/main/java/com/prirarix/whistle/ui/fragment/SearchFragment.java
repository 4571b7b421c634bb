/*
 * Extends GroupFragment and reuses its listView, show and openGroup to display results. Typed text
 * is debounced by the AnanEditText timeout and stored in keyword, then refresh sends the request;
 * a reply is shown only if it still matches keyword. Opening or closing the bar clears keyword and
 * results and switches searchView between full height and the height of its content.
 */
package com.prirarix.whistle.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.feedback.FeedbackHelper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.SearchRequestCallback;
import com.prirarix.whistle.common.http.SearchResultType;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.util.HashMap;

/**
 * The search bar of the contacts screen. A keyword, a second after the last key, finds people and
 * departments; a person opens their details and a department opens as the next crumb. While the
 * bar is open the results fill searchView, the container the bar sits in.
 */
public class SearchFragment extends GroupFragment {

    /** The container of this fragment. */
    public View searchView;

    /**
     * Wired up in createContentView; openGroup uses it to close the bar.
     */
    SearchEditText searchEditText;

    WhistleLoadingView resultLoadingView;

    /**
     * The last keyword searched, where empty means no search. New text is compared with it to skip
     * repeats, and each reply's search string is compared with it to drop stale replies.
     */
    String keyword = "";

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        resultLoadingView = (WhistleLoadingView) view.findViewById(R.id.loading_search);
        resultLoadingView.setEmptyTitle(R.string.search_results_empty);
        resultLoadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
        listView = (ListView) view.findViewById(R.id.lv_search_result);
        bindList();
        searchEditText = (SearchEditText) view.findViewById(R.id.fm_search_et);
        searchEditText.onSearchShowListener = new SearchEditText.OnSearchShowListener() {
            @Override
            public void onSearchShow() {
                setSearchActive(true);
            }
        };
        searchEditText.onSearchHideListener = new SearchEditText.OnSearchHideListener() {
            @Override
            public void onSearchHide() {
                setSearchActive(false);
            }
        };
        // After 1000 ms without typing, onTimeout fires with the current text.
        searchEditText.editText.setTimeout(1000L);
        searchEditText.editText.setTimeoutListener(new AnanEditText.TimeoutListener() {
            @Override
            public void onTimeout(String content) {
                // Blank text and a repeat of the current keyword send nothing: if "ab" was
                // searched and the text becomes "ab " after a pause, it trims to "ab" again and no
                // request goes out.
                if (!TextUtils.isEmpty(content.trim()) && !content.trim().equals(keyword)) {
                    keyword = content.trim();
                    refresh();
                }
            }

            @Override
            public void onTextChanged() {
            }
        });
        return view;
    }

    /**
     * Runs on both show and hide, so each opening starts with no keyword and an empty list;
     * clearing keyword also lets the same word be searched again after reopening.
     */
    final void setSearchActive(boolean active) {
        keyword = "";
        show(null);
        resultLoadingView.hide();
        listView.setVisibility(active ? View.VISIBLE : View.GONE);
        if (searchView != null) {
            // MATCH_PARENT lets the results fill the container while searching; WRAP_CONTENT
            // shrinks it back to the bar.
            searchView.getLayoutParams().height = active ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            searchView.requestLayout();
        }
    }

    /** A department found opens below the bar, which closes. */
    @Override
    void openGroup(OrgInfoBean org) {
        searchEditText.toggleSearchMode(false);
        super.openGroup(org);
    }

    /** Searches the keyword; a reply for an older keyword is dropped. */
    @Override
    public void refresh() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        resultLoadingView.setState(1);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("search", keyword);
        // Only the first 100 matches are requested, and no further page is ever asked for.
        params.put("offset", "0");
        params.put("limit", "100");
        LoadingResponseCallback callback = new LoadingResponseCallback(resultLoadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);
                OrgTreeBean result = (OrgTreeBean) ((DataObject) task.result).getData();
                // The reply carries the string it answered, so a slow reply for "ab" that arrives
                // after "abc" was searched is discarded.
                if (result.getSearchStr().equals(keyword)) {
                    show(result);
                    // Only an empty result changes the loading view here; a non-empty one leaves
                    // it as LoadingResponseCallback set it.
                    if (items.isEmpty()) {
                        resultLoadingView.setState(0);
                    }
                }
            }
        };
        // The keyword and offset 0 also go to SearchRequestCallback, which wraps the callback
        // above.
        HttpExecutor.execute(new HttpTask(100003, FeedbackHelper.getSearchOrgQuery(), params,
                new SearchRequestCallback(keyword, 0, callback), new SearchResultType().getType(),
                HttpRequest.HttpMethod.GET));
    }
}
