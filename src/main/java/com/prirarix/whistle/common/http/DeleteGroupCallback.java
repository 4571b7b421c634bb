/*
 * Wraps another callback. When a delete response reports success, the custom group list is
 * refreshed first. The wrapped listener then always receives the task, whether or not it
 * succeeded.
 */
package com.prirarix.whistle.common.http;

public class DeleteGroupCallback extends ResponseCallback {
    final WhistleHttpApi mApi;
    final ResponseCallback mRequestListener;

    public DeleteGroupCallback(WhistleHttpApi api, ResponseCallback requestListener) {
        this.mApi = api;
        this.mRequestListener = requestListener;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        if (dataObject.isOk()) {
            mApi.app.customGroupManager.refresh();
        }
        mRequestListener.onResult(task);
    }
}
