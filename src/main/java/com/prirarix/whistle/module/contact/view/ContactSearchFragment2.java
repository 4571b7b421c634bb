/*
 * Searches an organization directory by keyword and shows the matching orgs and users as
 * selectable rows. A search starts from the Enter key, from the edit text's 1000 ms timeout
 * callback, or from retry on the loading view. Each of these clears the results first, then calls
 * searchOrgs, which sends a paged GET request and turns the reply into one map per row. Load-more
 * calls searchOrgs without clearing, so rows are appended. Selection state is shared with the
 * app-wide SelectionManager, and lastKeyword is shared with the helper listeners.
 */
package com.prirarix.whistle.module.contact.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AuthorityBean;
import com.prirarix.whistle.common.entity.BaseOrgBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.OrgTreeType;
import com.prirarix.whistle.common.http.SearchAuthorityRequest;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.CheckBtnResID;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactSearchFragment2 extends Fragment implements View.OnKeyListener {

    /**
     * Records the last value passed to setResultVisible.
     */
    boolean searchShown;

    /**
     * Keyword of the current search, used to highlight matches in row names. resetSearch and a
     * failed request clear it, so the timeout listener will search the same text again.
     */
    String lastKeyword;

    Activity activity;

    SearchEditText searchEditText;
    AnanEditText keywordEditText;
    private WhistleLoadingView loadingView;

    FanrRefreshListView resultListView;
    /**
     * Row maps keyed by itemKeys. The list is cleared and refilled in place and never reassigned,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> resultItems = new ArrayList<>();
    /**
     * Next page offset: the server offset of the last reply plus its org and user count.
     */
    private int loadedCount;
    ContactListAdapter adapter;

    private int[]    itemLayouts  = {R.layout.item_list_fm};
    /**
     * Parallel to itemViewIds, so the i-th key's value is bound to the i-th view id. "isSelected"
     * and "onCheckedChange" both go to cb_item, "showUserOrg" and "userOrg" to tv_item_desc, and
     * "name" and "isTeacher" to tv_item_name. searchOrgs indexes this array by position, so the
     * order must not change.
     */
    private String[] itemKeys     = {"name", "head", "show_arrow", "isSelected", "onItemClick", "onCheckedChange", "showUserOrg", "userOrg", "isTeacher"};
    private int[]    itemViewIds  = {R.id.tv_item_name, R.id.iv_item_head, R.id.iv_item_right, R.id.cb_item, R.id.ll_item, R.id.cb_item, R.id.tv_item_desc, R.id.tv_item_desc, R.id.tv_item_name};

    SelectionManager selectionManager;
    private Map<String, OrgInfoBean> orgMap;
    private Map<String, OrgUserBean> userMap;
    private BaseOrgBean selectParent;
    View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Parent set on every result bean before it is looked up in the SelectionManager.
        selectParent = OrgInfoBean.getSearchOrg();
        activity = getActivity();
        selectionManager = WhistleApplication.getAppComponent().getSelectionManager();
        orgMap = selectionManager.getOrgMap();
        userMap = selectionManager.getUserMap();

        searchEditText = (SearchEditText) view.findViewById(R.id.fm_search_et);
        // The search box's show and hide events expand or collapse the result list through
        // setResultVisible.
        searchEditText.onSearchShowListener = new SearchFocusListener(this);
        searchEditText.onSearchHideListener = new SearchCancelListener(this);

        loadingView = (WhistleLoadingView) view.findViewById(R.id.loading_search);
        loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
        loadingView.setEmptyTitle(R.string.search_results_empty);
        // 初始化搜索框
        keywordEditText = searchEditText.editText;
        // When the timer fires, KeywordChangeListener may start a search; any text change makes it
        // reset the results.
        keywordEditText.setTimeout(1000L);
        keywordEditText.setOnKeyListener(this);
        keywordEditText.setTimeoutListener(new KeywordChangeListener(this));

        // 初始化搜索结果
        resultListView = (FanrRefreshListView) view.findViewById(R.id.lv_search_result);
        // Load-more starts disabled. Its listener fetches the next page through searchOrgs without
        // resetting.
        resultListView.loadMoreEnabled = false;
        resultListView.setOnLoadMoreListener(new ResultRefreshListener(this));
        // The adapter looks up keys and view ids by layout id; there is only one layout here.
        Map<Integer, String[]> itemKeyMap = new HashMap<>();
        itemKeyMap.put(itemLayouts[0], itemKeys);
        Map<Integer, int[]> itemViewIdMap = new HashMap<>();
        itemViewIdMap.put(itemLayouts[0], itemViewIds);
        adapter = new ContactListAdapter(activity, resultItems, itemLayouts, itemKeyMap, itemViewIdMap, ImageLoaderUtils.defaultOptions);
        // The binder handles head images, check icons and the teacher flag; pairs it returns false
        // for are left to the adapter.
        adapter.viewBinder = new ResultItemBinder(this);
        resultListView.setAdapter(adapter);

        // 初始化加载组件
        loadingView.listener = new LoadingRetryListener(this);

        return view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is acted on, so one Enter press, which also sends ACTION_UP, starts a
        // single search.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String keyword = keywordEditText.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                CustomToast.makeText(activity, R.string.search_string_cannot_be_empty, Toast.LENGTH_SHORT).show();
            } else {
                InputMethodManager inputMgr = (InputMethodManager) keywordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMgr.isActive()) {
                    inputMgr.hideSoftInputFromWindow(keywordEditText.getApplicationWindowToken(), 0);
                }
                // Clearing the rows first makes searchOrgs request offset 0.
                resetSearch();
                lastKeyword = keyword;
                searchOrgs(keyword);
            }
        }
        // Returning false lets the key event continue to the view's default handling.
        return false;
    }

    /**
     * Fetches the next page for keyword. The offset is the number of server items loaded so far,
     * or 0 when the list is empty, so the caller must clear the list first for a fresh search. Org
     * rows are expanded per label, so the row count can exceed that number.
     */
    public void searchOrgs(String keyword) {
        loadingView.setState(1);
        WhistleHttpApi api = WhistleHttpApi.getInstance(activity);
        int offset = resultItems.isEmpty() ? 0 : loadedCount;
        LoadingResponseCallback callback = new LoadingResponseCallback(loadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                OrgTreeBean bean = (OrgTreeBean) ((DataObject) task.result).getData();
                // Null data, or an empty first page (no orgs, no users, offset 0), shows the empty
                // state without touching the list. An empty later page (offset above 0) falls
                // through.
                if (bean == null || (bean.getOrg().size() == 0 && bean.getUser().size() == 0 && bean.getOffset() == 0)) {
                    loadingView.setState(0);
                } else {
                    // Ignore results for a keyword that is no longer in the search box
                    if (bean.getSearchStr().equals(keywordEditText.getText().toString().trim())) {
                        // size counts server items before orgs are split per label. For example, 3
                        // orgs and 5 users at offset 100 set loadedCount to 108.
                        int size = bean.getOrg().size() + bean.getUser().size();
                        loadedCount = bean.getOffset() + size;
                        // A reply for offset 0 replaces any rows already present instead of
                        // appending to them.
                        if (bean.getOffset() == 0 && resultItems.size() > 0) {
                            resultItems.clear();
                        }
                        List<OrgInfoBean> orgs = bean.getOrg();
                        if (orgs.size() != 0) {
                            for (OrgInfoBean readyBean : orgs) {
                                // Yields one row per distinct recv_user_lable of the org, and the
                                // first auth with that label supplies the authority text. For
                                // example, auths labelled A, B, A give two rows.
                                Map<String, AuthorityBean> userOrgMap = new HashMap<>();
                                for (AuthorityBean authBean : readyBean.getAuth()) {
                                    if (!userOrgMap.containsKey(authBean.getRecv_user_lable())) {
                                        userOrgMap.put(authBean.getRecv_user_lable(), authBean);
                                        // Each label row gets its own cloned bean to carry the
                                        // label and selection, while readyBean supplies the
                                        // displayed name and head image.
                                        OrgInfoBean itemBean = (OrgInfoBean) readyBean.clone();
                                        itemBean.setRecv_user_lable(authBean.getRecv_user_lable());
                                        // 选中状态
                                        itemBean.setSelectParent(selectParent);
                                        if (selectionManager.isSelected(itemBean)) {
                                            // When this org and label are already selected, the
                                            // stored bean is used, so the check listener toggles
                                            // the same object the SelectionManager holds.
                                            itemBean = (OrgInfoBean) selectionManager.getSelectedBean(itemBean);
                                        }
                                        // 构建adapter map
                                        Map<String, Object> adapterBean = new HashMap<>();
                                        String parentName = "";
                                        List<OrgInfoBean> parentList = itemBean.getOrgPath();
                                        // Needs at least two path entries; the entry before the
                                        // last is shown in parentheses. For example, a three-entry
                                        // path shows the name of the entry at index 1.
                                        if (parentList != null && parentList.size() > 1) {
                                            parentName = parentList.get(parentList.size() - 2).getName();
                                        }
                                        String orgName = TextUtils.isEmpty(parentName) ? readyBean.getName() : readyBean.getName() + "(" + parentName + ")";
                                        adapterBean.put(itemKeys[0], AppAvailabilityUtils.highlightKeyword(activity, orgName, lastKeyword));
                                        adapterBean.put(itemKeys[1], readyBean);
                                        adapterBean.put(itemKeys[2], false);
                                        adapterBean.put(itemKeys[3], itemBean);
                                        adapterBean.put(itemKeys[4], new OrgItemClickListener(ContactSearchFragment2.this));
                                        adapterBean.put(itemKeys[5], new OrgCheckListener(itemBean));
                                        String userAuth = authBean == null ? "" : authBean.getAuthority_name();
                                        // The description line is shown only when the authority
                                        // name is non-empty.
                                        adapterBean.put(itemKeys[6], !TextUtils.isEmpty(userAuth));
                                        adapterBean.put(itemKeys[7], userAuth);
                                        adapterBean.put(itemKeys[8], false);
                                        resultItems.add(adapterBean);
                                    }
                                }
                            }
                        }
                        List<OrgUserBean> users = bean.getUser();
                        if (users.size() != 0) {
                            for (OrgUserBean readyBean : users) {
                                // 选中状态
                                readyBean.setSelectParent(selectParent);
                                OrgUserBean selectedBean = readyBean;
                                if (selectionManager.isSelected(readyBean)) {
                                    selectedBean = (OrgUserBean) selectionManager.getSelectedBean(readyBean);
                                }
                                // 构建adapter map
                                Map<String, Object> adapterBean = new HashMap<>();
                                adapterBean.put(itemKeys[0], AppAvailabilityUtils.highlightKeyword(activity, readyBean.getName(), lastKeyword));
                                adapterBean.put(itemKeys[1], readyBean);
                                adapterBean.put(itemKeys[2], false);
                                adapterBean.put(itemKeys[3], selectedBean);
                                adapterBean.put(itemKeys[4], new UserItemClickListener(ContactSearchFragment2.this));
                                adapterBean.put(itemKeys[5], new UserCheckListener(selectedBean));
                                adapterBean.put(itemKeys[6], true);
                                List<OrgInfoBean> parentList = readyBean.getOrgPath();
                                String parentName = "";
                                // For users, the name of the last path entry becomes the
                                // description, which is always shown even when that name is empty.
                                if (parentList != null && parentList.size() > 0) {
                                    parentName = parentList.get(parentList.size() - 1).getName();
                                }
                                adapterBean.put(itemKeys[7], parentName);
                                adapterBean.put(itemKeys[8], readyBean.isTeacher());
                                resultItems.add(adapterBean);
                            }
                        }
                        // 刷新列表
                        adapter.notifyDataSetChanged();
                        // A full page of 100 server items leaves load-more available; fewer shows
                        // the no-more footer. For example, 100 orgs that expand to 130 rows still
                        // count as 100.
                        if (size == 100) {
                            resultListView.loadComplete();
                        } else {
                            resultListView.setNoMoreStatus(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                        }
                    }
                    // Also runs for a reply whose keyword is stale. An empty list shows the empty
                    // state; otherwise the base callback's success handling runs.
                    if (resultItems.isEmpty()) {
                        loadingView.setState(0);
                    } else {
                        super.onSuccess(task);
                    }
                }
            }

            @Override
            public void onFailure(HttpTask task) {
                super.onFailure(task);
                // Clearing the keyword lets the timeout listener retry the same text after a
                // failure.
                lastKeyword = "";
            }
        };
        // 执行查询
        HashMap<String, String> params = new HashMap<>();
        params.put("search", keyword);
        params.put("offset", String.valueOf(offset));
        // Must stay equal to the 100 compared in onSuccess, which decides whether more pages may
        // exist.
        params.put("limit", "100");

        SearchAuthorityRequest request = new SearchAuthorityRequest(keyword, offset, callback);
        Type type = new OrgTreeType().getType();
        // The reply is parsed into the type from OrgTreeType and reaches the callback as a
        // DataObject.
        HttpExecutor.execute(new HttpTask(100035, "m=authority&a=searchAuthorityInfo", params, request, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * Shows the list at full height or collapses the container to wrap content. The layout changes
     * only when contentView is set, but searchShown is always recorded.
     */
    public void setResultVisible(boolean visible) {
        searchShown = visible;
        if (contentView != null) {
            resultListView.setVisibility(visible ? View.VISIBLE : View.GONE);
            contentView.getLayoutParams().height = visible ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.requestLayout();
        }
    }

    /**
     * Clears the keyword and the rows, hides the loading view, and marks the list as having no
     * more pages. Because the rows are empty afterwards, the next searchOrgs starts at offset 0.
     */
    final void resetSearch() {
        lastKeyword = "";
        loadingView.hide();
        if (resultItems != null) {
            resultItems.clear();
            adapter.notifyDataSetChanged();
        }
        resultListView.setNoMoreStatus(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
    }

    /**
     * Toggles the selected flag of the row's org bean, which is the stored selected bean when one
     * existed, swaps the check icon to match, and broadcasts an action announcing the change.
     */
    private final class OrgCheckListener implements View.OnClickListener {

        private OrgInfoBean bean;

        public OrgCheckListener(OrgInfoBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            bean.setSelected(!bean.isSelected());
            int resId = !bean.isSelected() ? CheckBtnResID.UNCHECKED.getResId() : CheckBtnResID.CHECKED.getResId();
            ((ImageView) view).setImageResource(resId);
            BroadcastHelper.sendAction("com.prirarix.whistle.update_selected_user_from_search");
        }
    }

    /**
     * Same toggle, icon update and broadcast as OrgCheckListener, applied to a user row's bean.
     */
    private final class UserCheckListener implements View.OnClickListener {
        private OrgUserBean bean;

        public UserCheckListener(OrgUserBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            bean.setSelected(!bean.isSelected());
            int resId = !bean.isSelected() ? CheckBtnResID.UNCHECKED.getResId() : CheckBtnResID.CHECKED.getResId();
            ((ImageView) view).setImageResource(resId);
            BroadcastHelper.sendAction("com.prirarix.whistle.update_selected_user_from_search");
        }
    }
}
