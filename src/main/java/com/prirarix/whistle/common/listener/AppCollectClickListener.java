/*
 * A click records the view, calls onRequestStart, then asks NativeAppManager to cancel or add the
 * collection according to the bean's current flag. The reply comes back through the callback,
 * which runs either onSuccess or onFailure. All three hooks are empty here; subclasses such as
 * AppCollectListener override them.
 */
package com.prirarix.whistle.common.listener;

import android.content.Context;
import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.BroadcastUtils;

/**
 * Adds the app to the user's collection, or removes it when it is collected. On success the
 * bean's flag is flipped before onSuccess runs; the home page is told to reload its apps.
 */
public class AppCollectClickListener extends ThrottleClickListener {
    protected final AppBean appBean;
    protected final Context context;
    protected final NativeAppManager appManager;
    /**
     * The view of the latest click, kept for the hooks; a later click overwrites it.
     */
    protected View clickedView;

    public AppCollectClickListener(AppBean appBean, Context context, NativeAppManager appManager) {
        this.appBean = appBean;
        this.context = context;
        this.appManager = appManager;
    }

    @Override
    public void onContinuousClick(View v) {
        clickedView = v;
        onRequestStart();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject<Object> result = (DataObject<Object>) task.result;
                if (result != null && result.isOk()) {
                    // The flag is flipped only after the server agrees, and on the same AppBean
                    // the caller passed, so any view holding that bean sees the new state. A
                    // failure leaves the flag as it was.
                    appBean.setIscollection(!appBean.isCollection());
                    BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_service_manager_edit");
                    onSuccess();
                } else {
                    // A missing reply becomes a DataObject with status -1, so onFailure never
                    // receives null.
                    if (result == null) {
                        result = new DataObject<Object>();
                        result.setStatus(-1);
                    }
                    onFailure(result);
                }
            }
        };
        // The flag at click time decides the call: a collected app is cancelled, any other is
        // added.
        if (appBean.isCollection()) {
            appManager.cancelCollection(appBean.getApp_id(), appBean.getApp_name(), callback);
        } else {
            appManager.addCollection(appBean.getApp_id(), appBean.getApp_name(), callback);
        }
    }

    /**
     * Runs synchronously, before the request is sent.
     */
    public void onRequestStart() {
    }

    public void onSuccess() {
    }

    public void onFailure(DataObject<Object> dataObject) {
    }
}
