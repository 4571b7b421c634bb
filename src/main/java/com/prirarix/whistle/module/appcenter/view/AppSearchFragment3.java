/*
 * Runs an app-center search screen: typed text reaches SearchEditListener after a timeout, which
 * calls search(), and the server's results are turned into row maps in dataList, which a
 * ContactListAdapter binds through SearchItemBinder. The same rows are patched in place, without a
 * new request, by the broadcast receiver (disabled apps are removed) and by the NativeAppManager
 * listener (collection state). The rows hold their app id under an extra "app_id" key, and every
 * lookup matches on it. The keyword field records the last search so that retries can repeat it
 * and identical input can be skipped.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.Constants;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppSearchFragment3 extends BaseFragment {
    /**
     * Last keyword accepted by SearchEditListener; LoadingRetryListener repeats it, and
     * clearSearch resets it to "".
     */
    protected String keyword;
    AnanEditText searchEdit;
    View cleanButton;
    /**
     * Assigned by the host before use; BackClickListener calls it without a null check.
     */
    SearchBackListener backListener;
    private ListView resultList;
    private View cancelButton;
    private View rootView;
    private WhistleLoadingView loadingView;
    /**
     * Keyword used for highlighting app names, which can differ from the text sent to the server.
     */
    private String currentKeyword;
    private NativeAppManager appManager;
    private int[] itemLayout = {R.layout.app_center_search_item};
    /**
     * Paired by index with toIds. Keys 4 and 5 both point at app_add_icon: one carries the Boolean
     * state and the other carries the click callback.
     */
    String[] fromKeys = {
            "app_icon", "app_name", "app_describe", "item_click",
            "isCollection", "collectionClick", "app_new_tip", "app_rating",
            "app_disc", "app_category", "app_top"};
    private int[] toIds = {R.id.app_icon, R.id.app_name, R.id.app_describe, R.id.container,
            R.id.app_add_icon, R.id.app_add_icon, R.id.app_new_tip_bg, R.id.service_rating,
            R.id.tv_service_disc, R.id.app_category, R.id.app_top};
    /**
     * Owned by the adapter as well; it is only mutated in place and followed by
     * notifyDataSetChanged, so the adapter keeps the same list instance.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    ContactListAdapter adapter;
    private final String testPrefix = "//TEST";
    private final String devPrefix = "//DEV";
    /**
     * Beans from the latest successful search, kept so that collection changes can update their
     * flag.
     */
    private List<AppBean> appBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appManager must be set before registerListener adds collectionListener to it.
        this.appManager = application.nativeAppManager;
        registerListener();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_search, container, false);
        searchEdit = rootView.findViewById(R.id.item_search_et);
        cleanButton = rootView.findViewById(R.id.item_search_clean_btn);
        cancelButton = rootView.findViewById(R.id.btn_search_cancel);
        loadingView = rootView.findViewById(R.id.fm_search_loading);
        resultList = rootView.findViewById(R.id.fm_search_lv_result);

        // Both mappings are keyed by the single item layout id.
        Map<Integer, String[]> from = new HashMap<>();
        Map<Integer, int[]> to = new HashMap<>();
        from.put(itemLayout[0], fromKeys);
        to.put(itemLayout[0], toIds);

        adapter = new ContactListAdapter(activity,
                dataList,
                itemLayout,
                from,
                to,
                ImageLoaderUtils.appIconOptions);
        // Lets the binder handle the Boolean, Float and visibility values that plain text binding
        // cannot show.
        adapter.viewBinder = new SearchItemBinder(this);
        resultList.setAdapter(adapter);

        // Unregistered in onDestroy, not when the view is destroyed.
        BroadcastHelper.register(receiver,
                "com.prirarix.whistle.app_is_new_info_changed",
                "com.prirarix.whistle.action_receive_app_disable");
        cleanButton.setOnClickListener(new ClearClickListener(this));
        cancelButton.setOnClickListener(new BackClickListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setTimeoutListener(new SearchEditListener(this));
        searchEdit.setOnKeyListener(new SearchKeyListener3(this));
        loadingView.listener = new LoadingRetryListener(this);
        return rootView;
    }

    /**
     * Requests matching apps, then either shows the empty state or rebuilds every row of dataList
     * from the returned beans.
     */
    protected void search(final String keyword) {
        loadingView.setState(1);
        this.currentKeyword = keyword;
        Locale locale = Locale.getDefault();
        // the debug prefixes are sent to the server but left out of the highlighted keyword
        if (keyword.length() > testPrefix.length() && keyword.toUpperCase(locale).startsWith(testPrefix)) {
            // For example, "//TESTmaps" highlights "maps". Input that is exactly "//TEST" is not
            // stripped, because its length must exceed the prefix.
            this.currentKeyword = keyword.substring(testPrefix.length());
        } else if (keyword.length() > devPrefix.length() && keyword.toUpperCase(locale).startsWith(devPrefix)) {
            this.currentKeyword = keyword.substring(devPrefix.length());
        }

        // The unstripped keyword is sent, so the prefix still reaches the server.
        WhistleHttpApi.getInstance().searchApps(keyword, "opening", new LoadingResponseCallback(loadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                GetAllSchoolAppResultBean dataResponse = (GetAllSchoolAppResultBean) ((DataObject<Object>) task.result).getData();
                // Null data, a null list and an empty list all clear the old rows before the empty
                // title and image are shown.
                if (dataResponse == null || dataResponse.getList_data() == null || dataResponse.getList_data().size() == 0) {
                    AppSearchFragment3.this.dataList.clear();
                    adapter.notifyDataSetChanged();
                    loadingView.setEmptyTitle(R.string.search_results_empty);
                    loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                    loadingView.setState(0);
                } else {
                    loadingView.hide();
                    AppSearchFragment3.this.dataList.clear();
                    List<AppBean> list = dataResponse.getList_data();
                    for (AppBean bean : list) {
                        Map<String, Object> item = new HashMap<>();
                        item.put(fromKeys[0], bean.getIcon());
                        item.put(fromKeys[1], AppAvailabilityUtils.highlightKeyword(activity, bean.getApp_name(), currentKeyword));
                        item.put(fromKeys[2], bean.getDescribe());
                        item.put(fromKeys[3], WhistleUtils.createAppClickListener(activity, bean));
                        item.put(fromKeys[4], bean.isCollection());
                        // Receives the row map itself, so a collection toggle can rewrite this
                        // row's flag directly.
                        item.put(fromKeys[5], new CollectionCallback(AppSearchFragment3.this, bean, activity, appManager, item, bean));
                        // Rounds the average up to the nearest half star, e.g. 3.2 → 6.4 → ceil 7
                        // → 3.5.
                        item.put(fromKeys[7], (float) (Math.ceil(bean.getScore().getAverage() * 2.0f) / 2.0));
                        item.put(fromKeys[8], context.getString(R.string.core_introduction) + ": " + bean.getDescribe());
                        // Unknown category codes fall back to a fixed label rather than a
                        // looked-up name.
                        String category = Constants.categoryNames.containsKey(bean.getCategory()) ? Constants.getCategoryName(context, bean.getCategory()) : "其它";
                        item.put(fromKeys[9], category);
                        item.put(fromKeys[10], context.getString(R.string.popularity) + " " + bean.getAppPopularity());
                        // Every row gets this key, which is why the receiver and listener can cast
                        // it without a null check.
                        item.put("app_id", bean.getApp_id());
                        dataList.add(item);
                    }
                    appBeans.clear();
                    appBeans.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Resetting keyword lets SearchEditListener accept the same text again once the results have
     * been cleared.
     */
    protected void clearSearch() {
        loadingView.hide();
        keyword = "";
        dataList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Used by the unavailable-app dialog in CollectionCallback to refresh the list.
     */
    public void retrySearch() {
        search(keyword);
    }

    /**
     * Finds the row whose app_id matches the broadcast. A disable action removes that row, and
     * removing the last one switches to the empty state.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.prirarix.whistle.action_service_hot_changed")) {
                AppBean data = (AppBean) intent.getSerializableExtra("data");
                if (data != null) {
                    Map<String, Object> item = null;
                    for (Map<String, Object> map : dataList) {
                        if (((String) map.get("app_id")).equals(data.getApp_id())) {
                            item = map;
                            break;
                        }
                    }
                    if (item != null) {
                        item.put(fromKeys[10], data.getAppPopularity());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.prirarix.whistle.action_receive_app_disable".equals(intent.getAction())) {
                String appId = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(appId)) {
                    Map<String, Object> item = null;
                    for (Map<String, Object> map : dataList) {
                        if (((String) map.get("app_id")).equals(appId)) {
                            item = map;
                            break;
                        }
                    }
                    if (item != null) {
                        dataList.remove(item);
                        adapter.notifyDataSetChanged();
                        if (CollectionUtils.isEmpty(dataList)) {
                            loadingView.setEmptyTitle(R.string.search_results_empty);
                            loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                            loadingView.setState(0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Keeps both the displayed row and the matching AppBean in step with collection changes made
     * elsewhere. Apps not in the current results are ignored.
     */
    private NativeAppManager.AppChangeListener collectionListener = new NativeAppManager.AppChangeListener() {
        @Override
        public void onCollectionChanged(String appId, boolean isCollection) {
            Map<String, Object> item = null;

            for (Map<String, Object> map : dataList) {
                if (((String) map.get("app_id")).equals(appId)) {
                    item = map;
                    break;
                }
            }

            if (item != null) {
                item.put(fromKeys[4], isCollection);
                adapter.notifyDataSetChanged();

                for (AppBean bean : appBeans) {
                    if (bean.getApp_id().equals(appId)) {
                        bean.setIscollection(isCollection);
                        break;
                    }
                }
            }
        }

        @Override
        public void onInstallChanged(String appId, boolean isInstance) {
        }

        @Override
        public void onAppChanged(AppBean bean, boolean isAdd) {
        }
    };

    private void registerListener() {
        appManager.addListener(collectionListener);
    }

    private void unregisterListener() {
        appManager.removeListener(collectionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        registerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        unregisterListener();
        if(!isHidden()) {
            //重新弹出键盘
            if (rootView.isLayoutRequested()) {
                // The focus and keyboard request waits for the pending layout. The listener
                // removes itself, so it runs once per resume.
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        searchEdit.setFocusable(true);
                        searchEdit.setFocusableInTouchMode(true);
                        searchEdit.requestFocus();
                        WhistleUtils.showSoftInput(activity, searchEdit);
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * When hidden, the text, results, focus and keyboard are cleared, so the next showing starts
     * empty. The null check covers calls made before createContentView has run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(searchEdit != null) {
            if (hidden) {
                searchEdit.setText("");
                clearSearch();
                searchEdit.clearFocus();
                WhistleUtils.hideSoftInput(activity);
            }else {
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                WhistleUtils.showSoftInput(activity, searchEdit);
            }
        }
    }

    /**
     * Releases both the manager listener and the broadcast receiver registered earlier.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListener();
        BroadcastHelper.unregister(receiver);
    }



    public interface SearchBackListener {
        void onBack();
    }
}
