/*
 * Wraps a ResponseCallback in the inherited MsgInfoCallback handling and keeps the HttpManager it
 * was given; every step of reply handling comes from the superclass.
 */
package com.prirarix.whistle.http;

import com.prirarix.whistle.common.http.MsgInfoCallback;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * The message-info callback of the older code: the same as MsgInfoCallback (send times to
 * milliseconds, receive time set), then the task goes on to the callback.
 */
public final class MessageInfoResponseListener extends MsgInfoCallback {
    final HttpManager manager;

    public MessageInfoResponseListener(HttpManager manager, ResponseCallback callback) {
        super(callback);
        this.manager = manager;
    }
}
