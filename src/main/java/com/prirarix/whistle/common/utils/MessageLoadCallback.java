/*
 * Uses the same chaining as the message info loop, but each response goes to the caller's listener
 * first. The id list loses its head each time, and the listener is passed on to the next request
 * until no ids remain.
 */
package com.prirarix.whistle.common.utils;

import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.util.List;

/**
 * Hands each loaded message to the listener and goes on with the next id in the list.
 */
final class MessageLoadCallback extends ResponseCallback {
    private final List msgIds;
    private final ResponseCallback listener;

    MessageLoadCallback(List msgIds, ResponseCallback listener) {
        this.msgIds = msgIds;
        this.listener = listener;
    }

    @Override
    public void onResult(HttpTask task) {
        if (listener != null) {
            listener.onResult(task);
        }
        msgIds.remove(0);
        if (!msgIds.isEmpty()) {
            WhistleUtils.loadMessageInfo(msgIds, listener);
        }
    }
}
