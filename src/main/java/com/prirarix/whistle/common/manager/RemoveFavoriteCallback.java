/*
 * Handles the server's answer to removing an app from the collection. The collection listeners are
 * told only when the result is a DataObject reporting ok. The caller's callback, if one was given,
 * gets the task afterwards in every case.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.http.HttpCallback;

/**
 * Result of removing an app from the collection: on success the listeners are told, then the
 * caller's callback gets the task.
 */
final class RemoveFavoriteCallback extends ResponseCallback {
    private final NativeAppManager manager;
    private final HttpCallback callback;
    private final String appId;

    RemoveFavoriteCallback(NativeAppManager manager, HttpCallback callback, String appId) {
        this.manager = manager;
        this.callback = callback;
        this.appId = appId;
    }

    @Override
    public void onResult(HttpTask task) {
        // A failed result, or one that is not a DataObject, leaves the listeners untold, so
        // screens keep showing the app as collected.
        if (task.result instanceof DataObject && ((DataObject) task.result).isOk()) {
            manager.notifyCollectionChanged(appId, false);
        }
        if (callback != null) {
            callback.onResult(task);
        }
    }
}
