/*
 * Click handler for an app's subscribe icon that asks the server to flip the app's subscription
 * and mirrors the outcome in the AppBean, the clicked ImageView, an optional status map and a
 * toast. Each constructor picks how the app-changed dialog for status 60082 responds: the list
 * constructor reloads the subscription list through SubscriptionRefreshListener, the search
 * constructor collapses the search through AppViewDismissListener. Those helpers read the
 * package-private context, listView, adapter and appDetailView fields, and the loading view shown
 * on the activity is dismissed once the response is handled.
 */
package com.prirarix.whistle.common.listener;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.module.appcenter.view.AppSearchFragment;

import java.util.Map;

/**
 * 订阅或取消订阅点击监听器
 *
 */
public final class SubscribeClickListener extends ThrottleClickListener {

    /**
     * Must be an IphoneTitleBarActivity once the network check passes; SubscriptionRefreshListener
     * further casts it to SubscriptionManageActivity.
     */
    Context context;
    private NativeAppManager appManager;
    /**
     * listView and adapter are set only by the list constructor and are read by
     * SubscriptionRefreshListener.
     */
    FanrRefreshListView listView;
    ContactListAdapter adapter;
    /**
     * Set only by the search constructor and read by AppViewDismissListener.
     */
    AppSearchFragment appDetailView;
    private AppBean app;

    /**
     * Each constructor sets one of refreshOnError and dismissOnError; the 60082 branch tests
     * refreshOnError, then finishOnError, then dismissOnError, so only one dialog is shown.
     */
    private boolean finishOnError = false;
    private boolean dismissOnError = false;
    private boolean refreshOnError = false;
    private ImageView statusIcon;
    private Map<String, Object> statusMap;
    /**
     * Only statusKeys[4] is written, and only when both the map and the keys are non-null.
     */
    private String[] statusKeys;

    public SubscribeClickListener(Context context,
                                  AppBean app,
                                  NativeAppManager appManager,
                                  FanrRefreshListView listView,
                                  Map<String, Object> statusMap,
                                  String[] statusKeys,
                                  ContactListAdapter adapter) {
        super();
        this.context = context;
        this.app = app;
        this.appManager = appManager;
        this.listView = listView;
        this.adapter = adapter;
        this.statusMap = statusMap;
        this.statusKeys = statusKeys;
        // List mode: an app-changed dialog reloads the subscription list.
        this.refreshOnError = true;
    }

    public SubscribeClickListener(Context context,
                                  AppBean app,
                                  NativeAppManager appManager,
                                  AppSearchFragment appDetailView,
                                  Map<String, Object> statusMap,
                                  String[] statusKeys) {
        super();
        this.context = context;
        this.app = app;
        this.appManager = appManager;
        this.appDetailView = appDetailView;
        // Search mode: an app-changed dialog collapses the search.
        this.dismissOnError = true;
        this.statusMap = statusMap;
        this.statusKeys = statusKeys;
    }

    @Override
    public void onContinuousClick(View v) {
        // Without network only a toast is shown. Past this check the context must be an
        // IphoneTitleBarActivity: its loading view is shown here and hidden after every response.
        if (!WhistleUtils.isNetworkAvailable(context)) {
            CustomToast.makeText(context.getString(R.string.network_Unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        ((IphoneTitleBarActivity) context).setLoadingViewState(1);//弹框
        if (!finishOnError) {//关注状态更改
            // The clicked view is cast to ImageView, so this listener must be attached to an
            // ImageView.
            statusIcon = (ImageView) v;
        }
        //关注与取消关注
        appManager.changeSubscription(app, !app.isSubscribe(), new ResponseCallback() {//网络请求

            @Override
            public void onResult(HttpTask task) {//操作成功与否判断
                reset();
                DataObject result = (DataObject) task.result;
                if (result.isOk()) {// 如果成功，刷新视图
                    // Worked case: isSubscribe true, so the request asked for false; on success b
                    // = false, the icon is deselected, statusKeys[4] gets false and the cancel
                    // toast shows.
                    boolean b = !app.isSubscribe();
                    app.setIssubscription(b);
                    statusIcon.setSelected(b);
                    if (statusMap != null && statusKeys != null) {//修改map状态
                        statusMap.put(statusKeys[4], b);
                    }
                    CustomToast.makeText(context,
                            b ? R.string.add_subscription_succeed : R.string.cancel_subscription_succeed,
                            Toast.LENGTH_SHORT).show();

                } else if (result.getStatus() == 60082) {
                    if (refreshOnError) {
                        AppAvailabilityUtils.showAppChangedDialog(context,
                                app.getApp_id(),
                                new SubscriptionRefreshListener(SubscribeClickListener.this));
                    } else if (finishOnError) {
                        AppAvailabilityUtils.showAppChangedDialog(context,
                                app.getApp_id(),
                                new AppDetailFinishListener(SubscribeClickListener.this));
                    } else if (dismissOnError) {
                        AppAvailabilityUtils.showAppChangedDialog(context,
                                app.getApp_id(),
                                new AppViewDismissListener(SubscribeClickListener.this));
                    }
                } else {
                    // Reads the unchanged isSubscribe, so the icon shows the state from before the
                    // click.
                    statusIcon.setSelected(app.isSubscribe());// 失败状态消失
                    CustomToast.makeText(context, R.string.change_subscription_status_failed, Toast.LENGTH_SHORT).show();
                }
                ((IphoneTitleBarActivity) context).dismissLoadingView();
            }
        });
    }
}
