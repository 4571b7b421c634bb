/*
 * Shows the current user's added apps in a four-column grid under a note header, with links to the
 * app center and to a management screen. At start it fills the list from a per-user JSON cache in
 * SharedPreferences, so content shows before the network answers. loadAppList then fetches the
 * favorite list, replaces the list contents in place and rewrites the cache. Reloads come from a
 * retry on the loading view, a management-edit broadcast, and app update events from
 * NativeAppManager; the update events are debounced through a main-thread handler. The listener
 * and the receiver are both removed in onDestroy.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.manager.ContextHolder;
import com.prirarix.whistle.common.manager.LocalAppListTypeToken;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.recycler.adapter.BaseListAdapter;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAppActivity extends SwipeBackActivity{

    private final String cacheKey="service_cache_list";
    private RecyclerView appRecyclerView = null;
    private View serviceCenterLinkView;//应用中心入口
    private BaseListAdapter appAdapter = null;
    private HeaderAdapter headerAdapter = null;
    private View manageView;//管理按钮
    private NativeAppManager nativeAppManager = null;
    private ContextHolder localAppInfoManager = null;
    /**
     * The adapter holds this exact list object, so once the adapter is built every load must
     * change the list in place (clear and addAll) and not assign a new list.
     */
    private List<AppBean> appList;

    private NativeAppManager.AppChangeListener appChangeListener = new NativeAppManager.AppChangeListener() {
        @Override
        public void onAppStateChanged(AppBean appBean, boolean isAdd) {

        }

        @Override
        public void onAppRemoved(String packageName, boolean isAppInfo) {

        }

        @Override
        public void onAppUpdated(String packageName, boolean isAppInfo) {
            // Each update cancels any pending reload and posts a new one 1000 ms later, so a burst
            // of updates leads to a single reload one second after the last update.
            if(packageName!=null){
                if (handler.hasMessages(1000)) {
                    handler.removeMessages(1000);
                }
                Message msg = Message.obtain();
                msg.what = 1000;
                handler.sendMessageDelayed(msg, 1000);
            }
        }
    };
    /**
     * Bound to the main looper, so loadAppList and the adapter updates it makes run on the main
     * thread whichever thread posts the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    loadAppList();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_layout);
        setIphoneTitle("我的应用");
        // Registered here and unregistered in onDestroy, so edits made on the management screen
        // reload this list.
        BroadcastHelper.registerReceiver(receiver, "com.prirarix.whistle.action_receive_service_manager_edit");
        serviceCenterLinkView = findViewById(R.id.tv_service_center_link);

        serviceCenterLinkView.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                startActivity(new Intent(MyAppActivity.this,AppCenterActivity.class));
                AnalyticsUtils.onEvent(MyAppActivity.this, "088",AnalyticsUtils.getCurrentPage());
            }
        });
        appRecyclerView = (RecyclerView) findViewById(R.id.gv_app_added);
        appRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL,false
        ));
        // 从sharedpreference中获取
        localAppInfoManager = new ContextHolder(this);
        // The cache is read from the local_app_infos file under the user id followed by
        // _service_cache_list; an empty value leaves an empty list, and any exception while
        // reading or parsing also falls back to an empty list.
        try {
            String userId = appContext.getCurrentUserId();
            List<AppBean> cacheList = new ArrayList<>();
            String cacheJson = localAppInfoManager.context.getSharedPreferences("local_app_infos", Context.MODE_PRIVATE)
                    .getString(userId + "_service_cache_list", "");
            LogUtils.log("LocalAppInfoManager", "readList = " + cacheJson);
            if (!TextUtils.isEmpty(cacheJson)) {
                // Gson needs the generic list type from LocalAppListTypeToken to build AppBean
                // objects rather than plain maps.
                Type type = new LocalAppListTypeToken(localAppInfoManager).getType();
                cacheList = (List<AppBean>) WhistleUtils.gson.fromJson(cacheJson, type);
            }
            appList = cacheList;
            // Management is allowed only when there is at least one app to manage.
            manageView.setEnabled(!CollectionUtils.isEmpty(appList));
        } catch (Exception e) {
            e.printStackTrace();
            appList = new ArrayList<AppBean>();
        }
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {

            @Override
            public void onRetry() {
                loadAppList();

            }

            @Override
            public void onEmptyClick(View v) {

            }
        });

        nativeAppManager = appContext.nativeAppManager;
        nativeAppManager.addAppChangeListener(appChangeListener);



        // This must come after the cache read, since the adapter keeps whichever list appList
        // refers to at this point.
        appAdapter = new BaseListAdapter(this, R.layout.item_my_service, appList) {
            @Override
            protected void convert(final ViewHolder holder, Object item, int position) {
                final AppBean appBean = (AppBean) item;
                holder.setText(R.id.name, appBean.getApp_name());
                holder.setImageUrl(R.id.head, appBean.getIcon());
                holder.setOnClickListener(R.id.container, new AppClickListener(MyAppActivity.this, appBean) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        // Runs the AppClickListener's own handling first, then hides this item's
                        // dot.
                        holder.setVisible(R.id.iv_item_my_service_dot, false);
                    }
                });

            }
        };

        headerAdapter = new HeaderAdapter(appAdapter);

        TextView headerView = new TextView(this);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        headerView.setPadding(DensityUtils.dip2px(this, 16), DensityUtils.dip2px(this, 12), DensityUtils.dip2px(this, 16), 0);
        headerView.setTextColor(Color.GRAY);
        headerView.setBackgroundColor(Color.WHITE);
        headerView.setIncludeFontPadding(false);
        headerView.setText("首页默认显示前11个");
        // The header takes adapter position 0 in the grid, ahead of every app cell.
        headerAdapter.addHeaderView(headerView);

        appRecyclerView.setAdapter(headerAdapter);




        // The network load starts after the cached content is already on screen.
        loadAppList();
    }



    @Override
    protected View createLeftView() {
        return this.generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        //应用管理
        manageView = generateTextRightView(getString(R.string.manage));
        manageView.setOnClickListener(new ThrottleClickListener(500){
            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(MyAppActivity.this,AppManageActivity.class);
                Bundle bundle = new Bundle();
                // The management screen receives the current list in a bundle under
                // list_service_bundle, with the key service_list.
                bundle.putSerializable("service_list", (Serializable) appList);
                intent.putExtra("list_service_bundle",bundle);
                startActivity(intent);
                AnalyticsUtils.onEvent(MyAppActivity.this, "087",AnalyticsUtils.getCurrentPage());
            }
        });
        manageView.setEnabled(!CollectionUtils.isEmpty(appList));
    return manageView;
    }

    void loadAppList() {
        // When offline, loading view state 4 is shown only if nothing is cached; otherwise the
        // cached grid stays as it is.
        if (!WhistleUtils.isNetworkAvailable((Context) this)) {
            if (CollectionUtils.isEmpty(appList)) {
                setLoadingViewState(4);
            }
            return;
        }
        setLoadingViewState(1);


            WhistleHttpApi.getInstance().getFavoriteList(10000, new LoadingResponseCallback(actLoadingView){
            @Override
            public void onSuccess(HttpTask task) {
                DataObject<GetAllFavoriteResultBean> response = (DataObject<GetAllFavoriteResultBean>) task.response;
                if (response.isOk()) {
                    List<AppBean> list_data = new ArrayList<>();
                    // The server data is copied into a new list first, so the empty check runs
                    // before appList is touched.
                    list_data.addAll(((GetAllFavoriteResultBean) response.getData()).getCollection().getList_data());
                    // An empty result closes the screen instead of showing an empty grid, and the
                    // cache is left unchanged.
                    if(CollectionUtils.isEmpty(list_data)){
                        MyAppActivity.this.finish();
                        return;
                    }
                    appList.clear();
                    appList.addAll(list_data);
                    headerAdapter.notifyDataSetChanged();
                    manageView.setEnabled(!CollectionUtils.isEmpty(appList));
                    String userId = appContext.getCurrentUserId();
                    // The cache is written under the same key that onCreate reads; commit writes
                    // to disk synchronously.
                    List<AppBean> cacheList = appList;
                    if (cacheList != null) {
                        SharedPreferences.Editor editor = localAppInfoManager.context
                                .getSharedPreferences("local_app_infos", Context.MODE_PRIVATE).edit();
                        new JSONObject();
                        String cacheJson = WhistleUtils.gson.toJson(cacheList);
                        editor.putString(userId + "_service_cache_list", cacheJson);
                        editor.commit();
                    }
                }
                // Every response reaches this base handling except the empty-list case, which
                // returns before it.
                super.onSuccess(task);
            }

            @Override
            public void onFailure(HttpTask task) {
                // The server's message is shown in a toast before the base failure handling runs.
                CustomToast.showText(((DataObject)task.response).getMsg());
                super.onFailure(task);
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops NativeAppManager from calling back into this destroyed
        // screen.
        nativeAppManager.removeAppChangeListener(appChangeListener);
        BroadcastHelper.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only for the management-edit action this receiver was registered for.
            if ("com.prirarix.whistle.action_receive_service_manager_edit".equals(intent.getAction())) {
              loadAppList();
            }
        }
    };

}
