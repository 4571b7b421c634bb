/*
 * Shows the server's app list with each app's subscription state, fetched in pages of 45, and lets
 * the user toggle subscriptions, open an app's detail screen and search. loadData turns each
 * AppBean into a row map whose values sit under the keys array; ContactListAdapter binds each
 * value to the view at the same index in viewIds. dataList and appList are shared by the HTTP
 * callback, the subscription change listener and the row click handler. A disable broadcast, pull
 * to refresh, retry, or an app deleted on the detail screen reloads from offset zero, while
 * scrolling to the end asks for the next page at the current row count.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.OpeningAppListResultType;
import com.prirarix.whistle.common.listener.SubscribeClickListener;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionManageActivity extends SwipeBackActivity {
    private ContactListAdapter adapter = null;
    private FrameLayout searchLayout;
    private AppSearchFragment searchFragment;
    private NativeAppManager nativeAppManager;
    private FanrRefreshListView listView;

    Context context = this;
    /**
     * Rows backing the adapter, one map per app holding values under keys plus "identity" and
     * "app_id"; row order matches list positions, which onItemClick relies on.
     */
    List<Map<String, Object>> dataList = new ArrayList();
    /**
     * The single row layout; its id is the key of both maps handed to the adapter.
     */
    private int[] itemLayout = new int[] {
        R.layout.subscription_manage_list_item
    };
    /**
     * Paired by index with viewIds. Entries 3, 4 and 7 all target add_subscription, carrying its
     * click listener, a Boolean selected state and an Integer visibility code; entry 5 holds the
     * row click listener that onItemClick reads.
     */
    String[] keys = new String[] {
        "IMAGE_HEAD_PATH", "app_name", "app_describe", "add_subscription", "subscription_panel", "item_click", "app_new_tip", "hide_btn"
    };
    /**
     * Must stay the same length and order as keys, eight entries each.
     */
    private int[] viewIds = new int[] {
        R.id.app_icon, R.id.app_name, R.id.app_describe, R.id.add_subscription, R.id.add_subscription, R.id.container, R.id.sub_app_new_tip_bg, R.id.add_subscription
    };
    private ViewGroup container;
    private WhistleLoadingView loadingView;
    private WhistleApplication application = null;
    /**
     * Every AppBean received is appended here on each successful load; onSubscriptionChanged
     * updates the flag on the matching bean.
     */
    private List<AppBean> appList = new ArrayList();
    /**
     * Set only by pull to refresh and cleared by the next successful response, which then ends the
     * refresh animation.
     */
    boolean refreshing = false;
    /**
     * True while the search field is expanded, so Back collapses the search instead of leaving the
     * screen.
     */
    boolean searching;
    /**
     * Taken from the latest successful response; stays 0 if none has arrived.
     */
    private int newAppCount = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any other action is ignored; a disable reloads the first page.
            if ("com.prirarix.whistle.action_receive_app_disable".equals(intent.getAction())) {
                loadData(false);
            }
        }
    };

    private NativeAppManager.OnAppChangeListener appStatusListener = new NativeAppManager.OnAppChangeListener() {
        public final void onAppChanged(String appId, boolean status) {
        }

        public final void onAppStatusChanged(String appId, boolean status) {
        }

        // Finds the row whose app_id matches, updates that app's bean in appList, stores the new
        // status under keys[4] and redraws. For appBean id "a" and status true, row "a" gets true,
        // so the binder marks its add_subscription view selected. With no matching row nothing
        // changes, not even appList.
        public final void onSubscriptionChanged(AppBean appBean, boolean status) {
            Map item = null;
            for (Map<String, Object> temp : dataList) {
                // The cast assumes every row carries an "app_id" String, which loadData always
                // puts.
                if (((String) temp.get("app_id")).equals(appBean.getApp_id())) {
                    item = temp;
                    break;
                }
            }
            if (item != null) {
                for (AppBean temp : appList) {
                    if (temp.getApp_id().equals(appBean.getApp_id())) {
                        temp.setIssubscription(status);
                        break;
                    }
                }
                item.put(keys[4], status);
                adapter.notifyDataSetChanged();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_subscription_manage);
        setIphoneTitle(R.string.subscription_manage);
        hideTitleDivider();
        setHideIMEWithoutEt(true);

        application = (WhistleApplication) getApplication();
        nativeAppManager = application.nativeAppManager;
        container = (ViewGroup) findViewById(R.id.container);
        searchLayout = (FrameLayout)findViewById(R.id.act_subscription_fl_search);
        loadingView = new WhistleLoadingView(context);
        listView = ((FanrRefreshListView) findViewById(R.id.subscription_lv));

        // Placed below the search area so the search box stays visible while loading or empty.
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingLayoutParams.addRule(RelativeLayout.BELOW, searchLayout.getId());
        loadingView.setLayoutParams(loadingLayoutParams);
        container.addView(loadingView);

        searchFragment = new AppSearchFragment();
        searchFragment.headerView = searchLayout;
        searchFragment.mode = 1;
        AppSearchFragment appSearchFragment = searchFragment;
        // Expanding the search adds the app change listener and collapsing removes it, with the
        // searching flag tracking which state is current.
        appSearchFragment.expandListener = new SearchEditText.OnSearchShowListener() {
            public final void onSearchShow() {
                searching = true;
                registerListener();
            }
        };

        appSearchFragment = searchFragment;
        appSearchFragment.collapseListener = new SearchEditText.OnSearchHideListener() {
            public final void onSearchHide() {
                searching = false;
                unregisterListener();
            }
        };
        getSupportFragmentManager().beginTransaction().replace(R.id.act_subscription_fl_search, searchFragment).commit();

        loadData(false);
        HashMap hashMap = new HashMap();
        hashMap.put(itemLayout[0], keys);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(itemLayout[0], viewIds);
        // Both maps key the row layout id, one to the value keys and one to the view ids, so the
        // adapter can pair them for that layout.
        adapter = new ContactListAdapter(context, dataList, itemLayout, hashMap, hashMap2, DensityUtils.dip2px(context, 60.0F), DensityUtils.dip2px(context, 30.0F));
        adapter.viewBinder = new ContactListAdapter.ViewBinder() {
            public final boolean setViewValue(View view, Object data, Object textRepresentation) {
                boolean handled = false;
                // A Boolean for add_subscription comes from keys[4] and sets the selected state.
                // An Integer is treated as a visibility code: 2 gives GONE (8), any other value
                // VISIBLE (0); a row with issubscription 2 has no button. Returning false leaves
                // every other value to the adapter's default binding.
                if (view.getId() == R.id.add_subscription && (data instanceof Boolean)) {
                    view.setSelected(((Boolean) data).booleanValue());
                    handled = true;
                } else if (view.getId() == R.id.add_subscription && (data instanceof Integer)) {
                    boolean z;
                    Integer num = (Integer) data;
                    if (2 == num.intValue()) {
                        z = true;
                    } else {
                        z = false;
                    }
                    if (z) {
                        view.setVisibility(8);
                    } else {
                        view.setVisibility(0);
                    }
                    handled = true;
                }
                return handled;
            }
        };
        listView.setAdapter(adapter);
        // Passing true makes loadData request from the current row count instead of zero.
        listView.setOnLoadMoreListener(new FanrRefreshListView.OnLoadMoreListener() {
            public final void onLoadMore() {
                loadData(true);
            }
        });
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                // This sets the flag, so a second pull before the first response arrives keeps it
                // true and that response still calls onRefreshComplete.
                refreshing = true;
                loadData(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reuses the row's own keys[5] throttled listener, so tapping a row opens the same
            // detail screen.
            public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                ((View.OnClickListener) ((Map) dataList.get(pos)).get(keys[5])).onClick(view);
            }
        });
        registerListener();
        BroadcastHelper.register(receiver, "com.prirarix.whistle.action_receive_app_disable");
        // Retry reloads the first page only if the network check passes.
        loadingView.listener = new WhistleLoadingView.ActionListener() {

            public final void onEmptyClick(View paramView) {}

            public final void onRetry() {
                if (WhistleUtils.isNetworkReady(context, loadingView)) {
                    loadData(false);
                }
            }
        };
    }

    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    /**
     * Without a network, only the loading view's click listener is cleared and no request goes
     * out. Otherwise shows the loading state and asks for 45 apps from offset 0, or from
     * dataList.size() on load more; with 45 rows shown, load more sends offset 45.
     */
    public final void loadData(final boolean isLoadMore) {
        if (!WhistleUtils.checkNetwork(context, loadingView)) {
            loadingView.setOnClickListener(null);
        } else {
            loadingView.setState(1);
            int offset = 0;
            if (isLoadMore) {
                offset = dataList.size();
            }
            WhistleHttpApi instance = WhistleHttpApi.getInstance();
            LoadingResponseCallback loadingResponseCallback = new LoadingResponseCallback(loadingView) {
                public final void onSuccess(HttpTask httpTask) {
                    DataObject dataObj = (DataObject) httpTask.result;
                    List<AppBean> results = ((GetAllSchoolAppResultBean) dataObj.getData()).getList_data();
                    int total = ((GetAllSchoolAppResultBean) dataObj.getData()).getTotal();
                    newAppCount = ((GetAllSchoolAppResultBean) dataObj.getData()).getNew_app_count();
                    // Old rows are dropped only once a first-page response arrives, so they remain
                    // while a reload is pending.
                    if (!isLoadMore) {
                        dataList.clear();
                    }
                    if (results != null) {
                        // Appended whether or not this is a first-page load.
                        appList.addAll(results);
                        for (final AppBean appBean : results) {
                            Map<String, Object> hashMap = new HashMap();
                            hashMap.put(keys[0], appBean.getIcon());
                            hashMap.put("identity", WhistleUtils.Identity.APP_DEFAULT);
                            hashMap.put(keys[1], appBean.getApp_name());
                            hashMap.put(keys[2], appBean.getDescribe());
                            // The listener gets the row map, keys and adapter so it can change
                            // this row's state and redraw.
                            hashMap.put(keys[3], new SubscribeClickListener(context, appBean, nativeAppManager, listView, hashMap, keys, adapter));
                            // Clicks closer than 1000 ms are throttled; request code 194 is what
                            // onActivityResult checks for.
                            hashMap.put(keys[5], new ThrottleClickListener(1000) {
                                public final void onContinuousClick(View view) {
                                    Intent intent = new Intent(context, AppDetailActivity.class);
                                    intent.putExtra("app_id", appBean.getApp_id());
                                    intent.putExtra("app_name", appBean.getApp_name());
                                    intent.putExtra("app_is_new", appBean.isNewApp());
                                    startActivityForResult(intent, 194);
                                    AnalyticsUtils.onEvent(context, "004", AnalyticsUtils.getAppInfo(appBean));
                                }
                            });
                            boolean issubscribe = appBean.isSubscribe();
                            hashMap.put(keys[4], issubscribe);
                            hashMap.put(keys[7], appBean.getIssubscription());
                            hashMap.put("app_id", appBean.getApp_id());
                            dataList.add(hashMap);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Compares the rows shown with the server total: with total 100, pages of 45
                    // and 45 leave 90 < 100 and keep load more on; the third page brings 100 and
                    // shows the no-more footer.
                    if (dataList.size() < total) {
                        listView.onLoadMoreComplete();
                    } else {
                        listView.setNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                    }
                    // Only a pull to refresh sets the flag, so plain loads skip this.
                    if (refreshing) {
                        refreshing = false;
                        listView.setContentVisible(dataList.size() > 0);
                        listView.onRefreshComplete();
                    }
                    // The empty state appears only when no rows remain and this response brought
                    // none, e.g. a first-page reload returning an empty list.
                    if (dataList.size() <= 0 && (results == null || results.size() <= 0)) {
                        listView.setContentVisible(false);
                        loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                        loadingView.setEmptyTitle(R.string.content_is_null);
                        loadingView.setState(0);
                    } else {
                        listView.setContentVisible(true);
                    }
                    super.onSuccess(httpTask);
                }
            };
            HashMap<String, String> params = new HashMap();
            params.put("offset", String.valueOf(offset));
            // The page size here is also the step that load more offsets advance by when full
            // pages arrive.
            params.put("limit", "45");
            params.put("list_type", "subscription");

            Type type = new OpeningAppListResultType(instance).getType();
            // The type tells the executor how to parse the reply; onSuccess casts the result to
            // DataObject holding GetAllSchoolAppResultBean, so the two must agree.
            HttpExecutor.execute(new HttpTask(400001, "m=app&a=opening", params, loadingResponseCallback, type, HttpRequest.HttpMethod.GET));
        }
    }

    final void registerListener() {
        nativeAppManager.addListener(appStatusListener);
    }

    final void unregisterListener() {
        nativeAppManager.removeListener(appStatusListener);
    }

    protected void onResume() {
        super.onResume();
        unregisterListener();
    }

    protected void onPause() {
        super.onPause();
        registerListener();
    }

    /**
     * Removes the app listener and the broadcast receiver set up in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterListener();
        BroadcastHelper.unregister(receiver);
    }

    public void onBackPressed() {
        if (searching) {
            searchFragment.collapseSearch();
        } else {
            super.onBackPressed();
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the detail screen opened with code 194 returns OK and reports a deletion.
        // Rows are cleared at once and the first page is requested; the footer is set to no more
        // until that response sets the load-more state again.
        if (requestCode == 194 && resultCode == RESULT_OK && data.getBooleanExtra("app_delete_flag", false)) {
            listView.setNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
            dataList.clear();
            adapter.notifyDataSetChanged();
            loadData(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Broadcasts the new app count from the last successful response, 0 if none arrived.
     */
    public void finish() {
        super.finish();
        BroadcastHelper.send("com.prirarix.whistle.action_app_center_new_app_count", Integer.valueOf(newAppCount));
    }
}
