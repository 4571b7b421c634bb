/*
 * Sends one of four NativeAppManager requests, chosen by two flags: the app's isRecommend() and
 * the row's current added flag. A shared ResponseCallback handles the answer. The flag is read
 * once at click time, and the callback sets it to the opposite of that value only when the
 * response is an ok DataObject. All row state lives in the item map and the itemKeys array passed
 * in, so itemKeys needs at least five entries.
 */
package com.prirarix.whistle.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.Map;

/**
 * The add icon of an app in the school's app list: adds the app to the user's apps, or takes it
 * off again. A recommended app is taken off (or put back) as a recommendation, any other app is
 * collected or uncollected. On success the row's "added" flag (itemKeys[4]) flips and the list
 * redraws.
 */
public class AppAddClickListener extends ThrottleClickListener {
    private final Context context;
    private final AppBean app;
    private final NativeAppManager nativeAppManager;
    private final Fragment fragment;
    private final ListView listView;
    private final Map<String, Object> item;
    private final String[] itemKeys;
    private final BaseAdapter adapter;

    public AppAddClickListener(Context context, AppBean app, NativeAppManager nativeAppManager, Fragment fragment,
            ListView listView, Map<String, Object> item, String[] itemKeys, BaseAdapter adapter) {
        this.context = context;
        this.app = app;
        this.nativeAppManager = nativeAppManager;
        this.fragment = fragment;
        this.listView = listView;
        this.item = item;
        this.itemKeys = itemKeys;
        this.adapter = adapter;
    }

    @Override
    public void onContinuousClick(View v) {
        // When checkNetworkConnected reports no connection, no request is sent.
        if (!WhistleUtils.checkNetworkConnected(context)) {
            return;
        }
        // A missing or non-Boolean value counts as not added.
        final boolean added = Boolean.TRUE.equals(item.get(itemKeys[4]));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                // The screen may be gone by the time the answer comes.
                if (!fragment.isAdded()) {
                    return;
                }
                if (task.result instanceof DataObject && ((DataObject) task.result).isOk()) {
                    // Only a collected app keeps the state on the bean itself; for a recommended
                    // app only the row flag changes. For example, an uncollected app (added false)
                    // that succeeds gets iscollection true and a row flag of true.
                    if (!app.isRecommend()) {
                        app.setIscollection(!added);
                    }
                    item.put(itemKeys[4], !added);
                    // The list may have been built after this row, so either can be null.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        listView.invalidateViews();
                    }
                } else {
                    // Any other result, including a failed answer or one that isn't a DataObject,
                    // leaves the flag as it was and shows the failure toast.
                    CustomToast.makeText(context, R.string.operate_failed_check_status, 0).show();
                }
            }
        };
        // The aid is needed only by the two recommendation requests.
        String aid = WhistleApplication.getInstance().getAid();
        // A recommended app that is added gets cancelRecommendApp and one that isn't gets
        // reCancelRecommendApp. Any other app gets cancelCollection if added and addCollection if
        // not.
        if (app.isRecommend()) {
            if (added) {
                nativeAppManager.cancelRecommendApp(aid, app.getApp_id(), callback);
            } else {
                nativeAppManager.reCancelRecommendApp(aid, app.getApp_id(), callback);
            }
        } else if (added) {
            nativeAppManager.cancelCollection(app.getApp_id(), app.getApp_name(), callback);
        } else {
            nativeAppManager.addCollection(app.getApp_id(), app.getApp_name(), callback);
        }
    }
}
