/*
 * Runs an app search screen. A timed text input or the Enter key calls search, which asks the
 * server for matching apps in the scope chosen by mode. Each returned AppBean becomes a row map in
 * items, and a ContactListAdapter with an AppItemBinder draws the rows. Status changes from
 * NativeAppManager and an app-disable broadcast update or remove rows in place, finding them by
 * their app_id entry. The mode must be fixed before the view is created, since it picks the row
 * layout and key set.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.prirarix.whistle.common.listener.AppStatusClickListener;
import com.prirarix.whistle.common.listener.SubscribeClickListener;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class AppSearchFragment extends BaseFragment {

    View headerView;
    SearchEditText.OnSearchShowListener expandListener;
    SearchEditText.OnSearchHideListener collapseListener;
    ListView listView;
    AnanEditText searchInput;
    /**
     * Drops the row of an app the broadcast reports as disabled. It switches to the empty-result
     * state once no rows remain, for example when the only search hit is disabled.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.prirarix.whistle.action_receive_app_disable")) {
                String appId = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(appId)) {
                    Map findApp = findAppMap(appId);
                    if (findApp != null) {
                        items.remove(findApp);
                        adapter.notifyDataSetChanged();
                        if (CollectionUtils.isEmpty(items)) {
                            showEmptyResult();
                        }
                    }
                }
            }
        }
    };

    private View rootView;
    private ContactListAdapter adapter;
    private SearchEditText searchEditText;
    private WhistleLoadingView loadingView;


    private int[] itemLayoutIds = new int[]{R.layout.app_center_school_item};
    /**
     * itemKeys and itemViewIds are parallel: the map value under itemKeys[i] is bound to the view
     * itemViewIds[i]. Indexes 4 and 5 both target app_add_icon, one with the Boolean selected flag
     * and one with its click listener.
     */
    private String[] itemKeys = new String[]{"app_icon", "app_name", "app_describe", "item_click",
            "isCollection", "collectionClick", "app_new_tip"};
    private int[] itemViewIds = new int[]{R.id.app_icon, R.id.app_name, R.id.app_describe, R
            .id.container, R.id.app_add_icon, R.id.app_add_icon, R.id.app_new_tip_bg};

    private int[] subscriptionLayoutIds = new int[]{R.layout.subscription_manage_list_item};
    /**
     * Same pairing for subscription rows. Indexes 4, 5 and 7 all target add_subscription, carrying
     * the subscribed flag, the click listener and the value AppItemBinder reads as a visibility
     * code.
     */
    private String[] subscriptionKeys = new String[]{"app_icon", "app_name", "app_describe", "item_click",
            "isSubscription", "subscriptionClick", "app_sub_new_tip", "hide_btn"};
    private int[] subscriptionViewIds = new int[]{R.id.app_icon, R.id.app_name, R.id.app_describe, R
            .id.container, R.id.add_subscription, R.id.add_subscription,R.id.sub_app_new_tip_bg,R.id.add_subscription};

    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    /**
     * Recognised in search only as a leading prefix of the typed text, and cut from the keyword
     * used for highlighting.
     */
    private final String testPrefix = "//TEST";
    private final String devPrefix = "//DEV";

    private NativeAppManager appManager;

    /**
     * Last keyword a search was started for. The input listeners compare against it to skip
     * repeats, and clearResults resets it to an empty string.
     */
    protected String lastKeyword;
    private String keyword;
    int mode = 0;//0代表校园服务,1代表信息订阅

    /**
     * Scans items in order for the first row whose app_id entry equals appId, returning null when
     * none matches. Every row built by bindAppList carries that entry as a String, so the cast
     * holds for them.
     */
    private Map findAppMap(String appId) {
        for (Map<String, Object> item : items) {
            if (((String) item.get("app_id")).equals(appId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The AppBeans behind the current rows, kept so status callbacks can update the bean as well
     * as its row map.
     */
    private List<AppBean> appBeans = new ArrayList<AppBean>();

    /**
     * Appends one row map per app to items without clearing it, so callers clear first, and the
     * key set follows mode. Each click listener is handed the row map and key array it belongs to,
     * and app_id is added for lookups. appBeans is then replaced by appList and the adapter
     * redraws.
     */
    private void bindAppList(List<AppBean> appList) {
        for (AppBean app : appList) {
            Map<String, Object> nativeAppItem = new HashMap<String, Object>();
            if (mode == 0) {
                nativeAppItem.put(itemKeys[0], app.getIcon());
                nativeAppItem.put(itemKeys[1], AppAvailabilityUtils.highlightKeyword(context,app.getApp_name(),keyword));
                nativeAppItem.put(itemKeys[2], app.getDescribe());
                nativeAppItem.put(itemKeys[3], WhistleUtils.getAppClickListener(context,app));
                // For a recommended app the add button shows selected unless the recommendation
                // was cancelled, so recommended with the cancel flag false gives true. Any other
                // app follows its collection flag.
                boolean isAddItemSelected;
                if(app.isRecommend()){
                    isAddItemSelected = !app.getIsCanelRecomend();
                }else{

                    isAddItemSelected = app.isCollection();
                }
                nativeAppItem.put(itemKeys[4], isAddItemSelected);
                nativeAppItem.put(itemKeys[5], new AppStatusClickListener(context,app, application.nativeAppManager, this, nativeAppItem, itemKeys));
                nativeAppItem.put(itemKeys[6], app.isNewApp());
                nativeAppItem.put("app_id",app.getApp_id());
            } else {
                nativeAppItem.put(subscriptionKeys[0], app.getIcon());
                nativeAppItem.put(subscriptionKeys[1], AppAvailabilityUtils.highlightKeyword(context,app.getApp_name(),keyword));
                nativeAppItem.put(subscriptionKeys[2], app.getDescribe());
                nativeAppItem.put(subscriptionKeys[3], WhistleUtils.getAppClickListener(context,app));
                nativeAppItem.put(subscriptionKeys[4], app.isSubscribe());
                nativeAppItem.put(subscriptionKeys[5], new SubscribeClickListener(context,app, application.nativeAppManager, this, nativeAppItem, subscriptionKeys));
                nativeAppItem.put(subscriptionKeys[7],app.getIssubscription());
                nativeAppItem.put("app_id",app.getApp_id());
            }
            items.add(nativeAppItem);
        }
        appBeans.clear();
        appBeans.addAll(appList);
        adapter.notifyDataSetChanged();
    }

    private void showEmptyResult() {
        loadingView.setEmptyTitle(R.string.search_results_empty);
        loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
        loadingView.setState(0);
    }

    /**
     * Keeps rows in step with status changes made elsewhere. Each callback finds the row by app
     * id, writes the new flag into the map, redraws, then updates the first matching AppBean.
     * Unknown ids are ignored.
     */
    private NativeAppManager.AppStatusListener appStatusListener = new NativeAppManager.AppStatusListener() {

        @Override
        public void onCollectionChanged(String appId, boolean ok) {
            Map findApp = findAppMap(appId);
            if (findApp != null) {
                findApp.put(itemKeys[4], ok);
                adapter.notifyDataSetChanged();
                for (AppBean app : appBeans) {
                    if (app.getApp_id().equals(appId)) {
                        app.setIscollection(ok);
                        break;
                    }
                }
            }
        }

        @Override
        public void onRecommendChanged(String appId, boolean ok) {
            Map findApp = findAppMap(appId);
            if (findApp != null) {
                findApp.put(itemKeys[4], ok);
                adapter.notifyDataSetChanged();
                for (AppBean app : appBeans) {
                    if (app.getApp_id().equals(appId)) {
                        app.setIsRecommend(ok);
                        break;
                    }
                }
            }
        }

        @Override
        public void onSubscriptionChanged(AppBean bean, boolean isRemove) {
            Map findApp = findAppMap(bean.getApp_id());
            if (findApp != null) {
                // Writes under subscriptionKeys[4], the key that holds the row's subscribed
                // flag.
                findApp.put(subscriptionKeys[4],isRemove);
                adapter.notifyDataSetChanged();
                for (AppBean app : appBeans) {
                    if (app.getApp_id().equals(bean.getApp_id())) {
                        app.setIssubscription(Boolean.valueOf(isRemove));
                        break;
                    }
                }
            }
        }

    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appManager = application.nativeAppManager;
        // Registered before any view exists. At that point items is still empty, so a callback
        // finds no row and never reaches the adapter, which is only created in
        // onCreateContentView.
        registerAppListener();
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_common, container, false);

        searchEditText = (SearchEditText) rootView.findViewById(R.id.fm_search_et);
        searchInput = searchEditText.editText;
        loadingView = (WhistleLoadingView) rootView.findViewById(R.id.fm_search_loading);
        listView = (ListView) rootView.findViewById(R.id.fm_search_lv_result);

        Map clientViewIdMap = new HashMap();
        Map clientViewNameMap = new HashMap();

        // mode is read once here to choose the layout and its key and view-id arrays. Both maps
        // are keyed by layout id and hold a single layout in either mode.
        int[] layoutIds;
        if(mode == 0) {
            clientViewNameMap.put(itemLayoutIds[0], itemKeys);
            clientViewIdMap.put(itemLayoutIds[0], itemViewIds);
            layoutIds = itemLayoutIds;
        } else {
            clientViewNameMap.put(subscriptionLayoutIds[0], subscriptionKeys);
            clientViewIdMap.put(subscriptionLayoutIds[0], subscriptionViewIds);
            layoutIds = subscriptionLayoutIds;
        }

        adapter = new ContactListAdapter(context, items, layoutIds,
                clientViewNameMap, clientViewIdMap, ImageLoaderUtils.defaultImageOptions);
        // The binder handles the add button, subscribe button and new-app badge, which need
        // selection or visibility instead of text.
        adapter.viewBinder = new AppItemBinder(AppSearchFragment.this);
        listView.setAdapter(adapter);

        BroadcastHelper.registerReceiver(receiver, "com.prirarix.whistle.action_receive_app_disable");


        searchEditText.showListener = new SearchExpandListener(this);
        searchEditText.hideListener = new SearchCollapseListener(this);

        searchInput.setTimeoutListener(new SearchInputListener(this));
        searchInput.setOnKeyListener(new SearchKeyListener(this));
        loadingView.listener = new RetryLoadListener(this);
        return rootView;
    }

    /**
     * Shows the loading state, then requests matches in the scope mode selects. A leading
     * testPrefix or devPrefix is cut from the keyword used for highlighting, but only when matched
     * upper-cased in the default locale and when text follows it; the request still sends the
     * argument as given. Example: testPrefix followed by mail is ten characters, longer than six,
     * so keyword becomes mail.
     */
    protected final void search(final String keyword) {
        loadingView.setState(1);
        this.keyword = keyword;
        Locale locale = Locale.getDefault();
        if (keyword.length() > this.testPrefix.length() && keyword.toUpperCase(locale).startsWith(this.testPrefix)) {
            this.keyword = keyword.substring(this.testPrefix.length());
        } else if (keyword.length() > this.devPrefix.length() && keyword.toUpperCase(locale).startsWith(this.devPrefix)) {
            this.keyword = keyword.substring(this.devPrefix.length());
        }

        String loop = mode == 0 ?"opening":"subscription";
        WhistleHttpApi.getInstance().searchApps(keyword, loop, new LoadingResponseCallback(loadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                GetAllSchoolAppResultBean resp = ((DataObject<GetAllSchoolAppResultBean>) task.result).getData();

                // A null body, a null list or an empty list all clear the rows and show the empty
                // state. Otherwise the old rows are cleared before bindAppList appends the new
                // ones.
                if (resp == null || resp.getList_data() == null || resp.getList_data().size() == 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    showEmptyResult();
                } else {
                    loadingView.hide();
                    items.clear();
                    bindAppList(resp.getList_data());
                }
            }
        });

    }

    /**
     * Hides the loading view, empties the rows and resets lastKeyword to an empty string, so the
     * next search for the same text is not skipped as a repeat.
     */
    protected final void clearResults() {
        loadingView.hide();
        lastKeyword = "";
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public final void collapseSearch() {
        searchEditText.setExpanded(false);
    }

    public final void retrySearch() {
        search(lastKeyword);
    }

    private void registerAppListener() {
        appManager.addAppStatusListener(appStatusListener);
    }

    private void unregisterAppListener() {
        appManager.removeAppStatusListener(appStatusListener);
    }

    @Override
    public final void onPause() {
        super.onPause();
        registerAppListener();
    }

    @Override
    public final void onResume() {
        super.onResume();
        unregisterAppListener();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the status listener and the broadcast receiver so neither keeps calling into
        // this fragment after it is destroyed.
        unregisterAppListener();
        BroadcastHelper.unregisterReceiver(receiver);
    }

}
