/*
 * Drives a one-at-a-time chain over a shared list of message ids. After each response it removes
 * the head id and asks WhistleUtils for the next one, until the list is empty; the list is changed
 * in place.
 */
package com.prirarix.whistle.common.utils;

import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.util.List;

/**
 * Handles the details of the first message in the list, then requests the next one.
 */
final class MessageInfoCallback extends ResponseCallback {
    private final List msgIds;

    MessageInfoCallback(List msgIds) {
        this.msgIds = msgIds;
    }

    @Override
    public void onResult(HttpTask task) {
        if (task.result != null) {
            WhistleUtils.replyLowVersionTip(task);
        }
        msgIds.remove(0);
        if (!msgIds.isEmpty()) {
            WhistleUtils.requestMessageInfo(msgIds);
        }
    }
}
