/*
 * appList backs the list: each row is a map, and MapListAdapter binds it to row views by key. Most
 * behavior lives in small package-level classes that receive this activity and use its
 * package-private fields. FollowAppListCallback fills appList and sets hasMore. The refresh,
 * reload and load-more listeners call loadApps. AppInfoChangedReceiver and
 * SubscriptionAppStatusListener patch single rows. Because appList is the one source shared by all
 * of them, every change to it must be followed by notifyDataSetChanged on appAdapter.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.http.FollowAppListTypeToken;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.baselib.widget.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *  我的关注
 */
public class MyAppListActivity extends SwipeBackActivity {

    Context context = this;
    /**
     * Null until onCreate finds it, so code that can run earlier checks for null.
     */
    FanrRefreshListView subscriptionList;
    MapListAdapter appAdapter = null;
    List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();
    private int[] itemLayouts = new int[]{R.layout.personal_subscription_list_item};
    /**
     * itemLayouts, keys and viewIds line up by index: the value under keys[i] in a row map is
     * shown in view viewIds[i] of the single row layout.
     */
    String[] keys = {"IMAGE_HEAD_PATH", "app_name", "app_describe"};
    private int[] viewIds = {R.id.app_icon, R.id.app_name, R.id.app_describe};
    private NativeAppManager appManager;
    private WhistleApplication app = null;
    /**
     * Set by FollowAppListCallback from the server total and read by SubscriptionLoadMoreListener
     * before it asks for another page.
     */
    boolean hasMore;
    View.OnClickListener clickListener = new SubscriptionClickListener(this);

    /**
     * Builds one list row. The adapter binds keys[0..2] to the icon, name and description views.
     * appId, appName and app_id are also stored so the row can be found and acted on later.
     */
    static Map<String, Object> createAppItem(MyAppListActivity activity, AppBean bean) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("appId", bean.getApp_id());
        item.put("appName", bean.getApp_name());
        item.put(activity.keys[0], bean.getIcon());
        item.put(activity.keys[1], bean.getApp_name());
        item.put(activity.keys[2], bean.getDescribe());
        item.put("app_id", bean.getApp_id());
        return item;
    }

    /**
     * Linear search by app_id that returns the first match, or null if none. The cast assumes
     * every row came from createAppItem, because a missing app_id causes a NullPointerException.
     */
    static Map<String, Object> findAppItem(MyAppListActivity activity, String appId) {
        for (Map<String, Object> item : activity.appList) {
            if (((String) item.get("app_id")).equals(appId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Overwrites the same keys as createAppItem in place. The caller must still refresh the
     * adapter for the change to show.
     */
    static void updateAppItem(MyAppListActivity activity, Map<String, Object> item, AppBean bean) {
        item.put("appId", bean.getApp_id());
        item.put("appName", bean.getApp_name());
        item.put(activity.keys[0], bean.getIcon());
        item.put(activity.keys[1], bean.getApp_name());
        item.put(activity.keys[2], bean.getDescribe());
        item.put("app_id", bean.getApp_id());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_personal_subscription);
        setIphoneTitle(R.string.user_personal_subscription);

        app = (WhistleApplication) getApplication();
        // The application's NativeAppManager reports follow changes made anywhere in the app;
        // appListener is registered with it below.
        appManager = app.nativeAppManager;

        // Loading starts before the list view exists. The null check in loadApps covers the
        // offline path, where the list is refreshed before assignment.
        loadApps(false);

        // MapListAdapter looks up the keys and view ids by layout id. There is only one layout, so
        // each map holds a single entry.
        Map<Integer, String[]> key_map = new HashMap<Integer, String[]>();
        key_map.put(itemLayouts[0], keys);
        Map<Integer, int[]> valueViewID_map = new HashMap<Integer, int[]>();
        valueViewID_map.put(itemLayouts[0], viewIds);

        subscriptionList = (FanrRefreshListView) findViewById(R.id.subscription_lv);
        // The two sizes are passed to MapListAdapter as pixel values converted from 60 dp and 30
        // dp.
        appAdapter = new MapListAdapter(context, appList, itemLayouts, key_map, valueViewID_map,
                DisplayUtils.dpToPx(context, 60.0F), DisplayUtils.dpToPx(context, 30.0F));
        subscriptionList.setAdapter(appAdapter);
        // Refresh and retry load from offset 0, and load-more continues from the current row
        // count.
        subscriptionList.setOnRefreshListener(new SubscriptionRefreshListener(this));
        subscriptionList.setOnLoadMoreListener(new SubscriptionLoadMoreListener(this));

        subscriptionList.setOnItemClickListener(new SubscriptionItemClickListener(this));
        // Removed in onDestroy together with the broadcast receiver, so the manager does not keep
        // this activity alive.
        appManager.addListener(appListener);
        setLoadingViewListener(new SubscriptionReloadListener(this));

        // AppInfoChangedReceiver listens for this action and updates matching rows.
        BroadcastUtils.register(appInfoReceiver, "com.prirarix.whistle.app_info_changed");
    }

    @Override
    protected void onPause() {
        super.onPause();
        subscriptionList.onHostPause();
    }

    @Override
    protected View createRightView() {
        View manageBtn = generateTextRightView(R.string.manage);
        manageBtn.setOnClickListener(new ManageSubscriptionClickListener(this));
        return manageBtn;
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    /**
     * Field initializers run before onCreate, so this receiver and appListener already exist when
     * onCreate registers them, even though they are declared below it.
     */
    private BroadcastReceiver appInfoReceiver = new AppInfoChangedReceiver(this);

    private NativeAppManager.AppStatusListener appListener = new SubscriptionAppStatusListener(this);

    /**
     * A refresh (false) asks for offset 0. Load more uses the current row count as the offset; for
     * example, 45 loaded rows request offset 45 and limit 45.
     */
    final void loadApps(boolean isLoadMoreData) {
        if (!WhistleUtils.isNetworkConnected(context)) {
            // When offline no request is sent; this only stops a pull-to-refresh that is in
            // progress.
            if (subscriptionList != null) {
                subscriptionList.refreshComplete();
            }
            // When offline, rows that already exist stay visible and a toast is shown. An empty
            // list switches the loading view to state 4 instead.
            if (appList.size() > 0) {
                ToastUtils.makeText(context.getString(R.string.network_Unavailable),
                        Toast.LENGTH_SHORT).show();
            } else {
                setLoadingViewState(4);
            }
        } else {
            // Every request sets loading state 1 first, load-more included. FollowAppListCallback
            // later dismisses it or replaces it.
            setLoadingViewState(1);
            int offset = 0;
            if (isLoadMoreData) {
                offset = appList.size();
            }
            HttpManager httpManager = HttpManager.getInstance();
            FollowAppListCallback callback = new FollowAppListCallback(this, isLoadMoreData);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("offset", String.valueOf(offset));
            params.put("limit", "45");
            // The type is passed with the task for the response data, which the callback casts to
            // GetAllSchoolAppResultBean.
            Type type = new FollowAppListTypeToken(httpManager).getType();
            // A GET with offset and limit. FollowAppListCallback receives the finished task with
            // its result.
            HttpExecutor.execute(new HttpTask(100030, "m=app&a=GetFollowAppList", params, callback,
                    type, HttpRequest.HttpMethod.GET));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appManager.removeListener(appListener);
        BroadcastUtils.unregister(appInfoReceiver);
    }
}
