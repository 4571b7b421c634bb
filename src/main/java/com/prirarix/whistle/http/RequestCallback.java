/*
 * Base callback that turns a non-OK reply into a loading-view state; subclasses build their own
 * handling on top of it.
 */
package com.prirarix.whistle.http;

import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.widget.AnanLoadingView;

/**
 * Callback of the older screens: a refused or failed request shows on their loading view, as no
 * network (404) or as a failure.
 */
public abstract class RequestCallback extends ResponseCallback {
    private final AnanLoadingView loadingView;

    public RequestCallback(AnanLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject result = (DataObject) task.data;
        if (loadingView != null && result != null && !result.isOk()) {
            // Status 404 maps to state 4 and any other failing status, e.g. 500, to state 2; an OK
            // reply, a null reply or a null view leaves the view untouched.
            loadingView.setState(result.getStatus() == 404 ? 4 : 2);
        }
    }
}
