package com.prirarix.whistle.http;

import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * Callback of the older screens for HttpManager requests and uploads; onResult gets the finished
 * task, whose id tells which request it was.
 */
public abstract class HttpCallback<T> extends ResponseCallback<T> {
}
