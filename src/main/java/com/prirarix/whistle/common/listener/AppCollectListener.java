/*
 * Turns the parent's success and failure hooks into updateView and onCollectFailed. onSuccess and
 * onFailure are final, so subclasses override only these two.
 */
package com.prirarix.whistle.common.listener;

import android.content.Context;
import android.view.View;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.manager.NativeAppManager;

/**
 * The collect toggle of the home page: updateView after a success, onCollectFailed after a
 * failure; the app is app and the tapped view targetView.
 */
public class AppCollectListener extends AppCollectClickListener {
    /**
     * The same objects as the parent's appBean and clickedView, under other names.
     */
    protected final AppBean app;
    protected View targetView;

    public AppCollectListener(AppBean app, Context context, NativeAppManager appManager) {
        super(app, context, appManager);
        this.app = app;
    }

    @Override
    public void onContinuousClick(View v) {
        // Set before the parent runs, so targetView is ready when onRequestStart and the later
        // hooks run.
        targetView = v;
        super.onContinuousClick(v);
    }

    @Override
    public final void onSuccess() {
        updateView();
    }

    @Override
    public final void onFailure(DataObject<Object> dataObject) {
        onCollectFailed(dataObject);
    }

    public void updateView() {
    }

    public void onCollectFailed(DataObject<Object> dataObject) {
    }
}
