/*
 * Shows a refreshable list of school apps in which each row is a key/value map that a
 * MapListAdapter binds to views by matching positions in two parallel arrays. Rows are first built
 * from a JSON list cached in private SharedPreferences. Native apps are tagged as installed,
 * downloaded, downloading or none and registered with the shared NativeAppManager, and a network
 * load starts when nothing is cached. A native-app status listener is attached between onResume
 * and onPause, and a receiver for two app-info broadcasts lives from onCreate to onDestroy.
 * itemDataList is the very list the adapter renders, so rows are changed in place and followed by
 * notifyDataSetChanged.
 */
package com.prirarix.whistle.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.base.AppAddClickListener;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.http.HttpCallback;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.utils.ListItemBinder;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.widget.MapListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.prirarix.whistle.common.app.BaseFragment;

public class AppCenter_School extends BaseFragment {
    public static final String TAG = AppCenter_School.class.getSimpleName();

    protected SharedPreferences preferences;
    FanrRefreshListView listView;
    List<Map<String, Object>> itemDataList = null;
    List<AppBean> appList = new ArrayList<AppBean>();
    MapListAdapter adapter = null;
    private int[] layoutIds = {
            R.layout.app_center_school_item,
    };
    /**
     * Position i here pairs with position i in itemViewIds. All nine keys line up, so app_add_hint
     * and app_add_icon are each bound by two keys.
     */
    String[] itemKeys = {
            "IMAGE_HEAD_PATH", "app_name", "item_click", "app_describe", "add_icon", "add_hint", "add_hint_color", "add_click", "app_new_tip",
    };
    private int[] itemViewIds = {
            R.id.app_icon, R.id.app_name, R.id.container, R.id.app_describe, R.id.app_add_icon, R.id.app_add_hint, R.id.app_add_hint, R.id.app_add_icon, R.id.app_new_tip_bg
    };
    int pageSize;
    int pageIndex;
    boolean dataLoaded = false;
    boolean detached = false;
    public int position = 0;

    /**
     * 接收应用信息变化的广播
     */
    private BroadcastReceiver appInfoReceiver = new AppInfoReceiver(this);

    // ----------------------- 原生应用下载监听 -----------------------
    private NativeAppManager nativeAppManager;

    private NativeAppManager.StatusListener nativeAppListener = new NativeAppStatusListener(this);
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Linear scan over the rows that returns null when no row has this id. The String cast relies
     * on buildItemMap always storing "app_id".
     */
    private Map<String, Object> findItemMap(String appId) {
        for (Map<String, Object> map : itemDataList) {
            if (((String) map.get("app_id")).equals(appId)) {
                return map;
            }
        }
        return null;
    }

    /**
     * A null map is ignored. Otherwise the bean's status is updated and a hint string and a
     * boolean are derived: DOWNLOADED gives install, INSTALLED or any other value gives open, NONE
     * gives download (all clickable), and DOWNLOADING gives downloading, not clickable.
     */
    private void updateNativeStatus(Map<String, Object> map, NativeAppManager.NativeAppStatus nativeStatus) {
        if (map != null) {
            if (map.get("nativeAppInfo") != null) {
                ((AppBean) map.get("nativeAppInfo")).nativeStatus = nativeStatus;
            }
            boolean clickable;
            int hintRes;
            switch (nativeStatus) {
                case DOWNLOADED:
                    hintRes = R.string.install;
                    clickable = true;
                    break;
                case INSTALLED:
                    clickable = true;
                    hintRes = R.string.open_app;
                    break;
                case DOWNLOADING:
                    hintRes = R.string.downloading;
                    clickable = false;
                    break;
                case NONE:
                    hintRes = R.string.download;
                    clickable = true;
                    break;
                default:
                    clickable = true;
                    hintRes = R.string.open_app;
                    break;
            }
            // Key index 6 is bound to app_add_hint, and index 7 now holds the boolean clickable in
            // place of whatever was stored there before.
            map.put(itemKeys[6], context.getString(hintRes));
            map.put(itemKeys[7], clickable);
        }
    }

    public final void removeNativeListener() {
        nativeAppManager.removeStatusListener(nativeAppListener);
    }

    public final void addNativeListener() {
        nativeAppManager.addStatusListener(nativeAppListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        addNativeListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeNativeListener();
    }

    // ----------------------- 原生应用下载监听 -----------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeAppManager = application.nativeAppManager;
        // Runs only after nativeAppManager is assigned, because removeNativeListener dereferences
        // it.
        removeNativeListener();

        preferences = context.getSharedPreferences("AppCenter_School", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        BroadcastUtils.registerReceiver(appInfoReceiver,
                "com.prirarix.whistle.app_info_changed",
                "com.prirarix.whistle.app_is_new_info_changed"
        );
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // itemDataList is null until this method runs. The list created here is the one the
        // adapter holds, so later code must mutate it rather than replace it.
        View inflate = inflater.inflate(R.layout.app_center_school_layout, null);

        listView = (FanrRefreshListView) inflate.findViewById(R.id.app_lv);
        listView.setOnRefreshListener(new RefreshListener(this));
        listView.setOnLoadMoreListener(new LoadMoreListener2(this));

        ListView top_listView = listView;

        Map<Integer, String[]> itemKeyMap = new HashMap<Integer, String[]>();
        itemKeyMap.put(layoutIds[0], itemKeys);

        Map<Integer, int[]> itemViewIdMap = new HashMap<Integer, int[]>();
        itemViewIdMap.put(layoutIds[0], itemViewIds);

        this.itemDataList = new ArrayList<Map<String, Object>>();
        // The last two arguments are 60 and 30 density-independent units converted to pixels. At
        // density 2.0 they become 120 and 60.
        adapter = new MapListAdapter(context, itemDataList, layoutIds, itemKeyMap, itemViewIdMap,
                (int) (60 * WhistleUtils.getDensity(context)), (int) (30 * WhistleUtils.getDensity(context)));
        adapter.listener = new AppAdapterListener(this);
        top_listView.setAdapter(adapter);

        return inflate;
    }

    @Override
    protected final void loadCachedAppList() {
        // With no cached list the fragment switches to content state 1 and starts a fresh load.
        // The key is then read again, and any cached JSON found is rendered.
        String list = preferences.getString("list_data", null);
        dataLoaded = false;
        if (TextUtils.isEmpty(list)) {
            setContentState(1);
            loadData(new InitialLoadCallback(this));
        }

        String dataJson = preferences.getString("list_data", null);
        if (!TextUtils.isEmpty(dataJson)) {
            Type type = new AppListTypeToken(this).getType();
            List<AppBean> list2 = WhistleUtils.gson.fromJson(dataJson, type);
            for (AppBean bean : list2) {
                if (bean.getType().equals("native")) {

                    NativeAppManager nativeAppManager = this.nativeAppManager;
                    // Status is chosen in priority order: installed, then downloaded, then
                    // currently downloading by app id, otherwise none.
                    if (nativeAppManager.isInstalled(bean)) {
                        bean.nativeStatus = NativeAppManager.NativeAppStatus.INSTALLED;
                    } else if (NativeAppManager.isDownloaded(bean)) {
                        bean.nativeStatus = NativeAppManager.NativeAppStatus.DOWNLOADED;
                    } else if (nativeAppManager.downloadingApps.containsKey(bean.getApp_id())) {
                        bean.nativeStatus = NativeAppManager.NativeAppStatus.DOWNLOADING;
                    } else {
                        bean.nativeStatus = NativeAppManager.NativeAppStatus.NONE;
                    }

                    // Every cached native app is registered in the manager's map under its
                    // interned id, whatever its status.
                    nativeAppManager.nativeApps.put(bean.getApp_id().intern(), bean);
                }
                Map<String, Object> appMap = buildItemMap(bean);
                itemDataList.add(appMap);
            }
            // The adapter is notified once after all rows are appended rather than once per row.
            // The parsed beans are also kept in appList.
            adapter.notifyDataSetChanged();
            appList.addAll(list2);
        }

        // Posted to the main handler, so PostLoadTask runs after this method returns and after any
        // work already queued there.
        WhistleApplication.getInstance().mainHandler.post(new PostLoadTask(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        removeNativeListener();

        BroadcastUtils.unregisterReceiver(appInfoReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.detached = true;
    }

    public final void refreshAppList() {
        // Offset 0 requests the list from its start.
        requestAppList(0, new AppListCallback(this));
    }

    protected final void requestAppList(int offset, HttpCallback callback) {
        HttpManager.getInstance(context).getAppList(offset, "opening", callback);
    }

    private Map<String, Object> buildItemMap(AppBean bean) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app_id", bean.getApp_id());
        map.put("nativeAppInfo", bean);
        // app_type is 1 only for "lightapp" and 0 for every other type, native included.
        if (bean.getType().equals("lightapp")) {
            map.put("app_type", 1);
        } else {
            map.put("app_type", 0);
        }
        map.put(itemKeys[0], bean.getIcon());
        map.put("identity", WhistleUtils.Identity.APP_DEFAULT);
        map.put(itemKeys[1], bean.getApp_name());
        map.put(itemKeys[2], new AppItemClickListener(this, bean));
        // getDescribe must not return null here, because trim is called on it directly.
        map.put(itemKeys[3], bean.getDescribe().trim());
        //是否 默认应用
        map.put(itemKeys[4], bean.isRecommend() ? !bean.getIsCanelRecomend() : bean.isCollection());
        // The listener receives this same map along with the keys, list view and adapter, so it
        // can act on this row.
        map.put(itemKeys[7], new AppAddClickListener(context, bean, nativeAppManager, this, listView, map, itemKeys, adapter));
        map.put(itemKeys[8], bean.isNewApp());

        // Runs last, after every key for the row is in place.
        ListItemBinder.bind(context, itemKeys, map, "AppCenter_School");
        return map;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects a non-null result Intent whenever request 194 returns RESULT_OK.
        if (requestCode == 194 && resultCode == Activity.RESULT_OK) {
            boolean isDelete = data.getBooleanExtra("app_delete_flag", false);
            if (isDelete) {
                listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                // The list is cleared and redrawn empty before refreshAppList requests the list
                // again from offset 0.
                itemDataList.clear();
                adapter.notifyDataSetChanged();
                refreshAppList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
