/*
 * Turns a DataObject reply into one of two calls, so callers handle data and errors without
 * looking at the task.
 */
package com.prirarix.whistle.http;

import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * Splits a DataObject reply: handlerSuccess gets the data of an ok reply, handlerFailure the
 * status of any other.
 */
public abstract class HttpHandler<T> extends ResponseCallback<DataObject<T>> {

    public abstract void handlerSuccess(T result);

    public abstract void handlerFailure(int statusCode);

    @Override
    public void onResult(HttpTask<DataObject<T>> task) {
        DataObject<T> dataObject = task.result;
        if (dataObject != null && dataObject.isOk()) {
            handlerSuccess(dataObject.getData());
        } else {
            // With no parsed reply the task's status code is passed; otherwise the reply's own
            // status.
            handlerFailure(dataObject == null ? task.statusCode : dataObject.getStatus());
        }
    }
}
