/*
 * Static, non-instantiable entry point that passes an already built HttpTask straight to
 * HttpExecutor.execute, adding no steps of its own.
 */
package com.prirarix.whistle.http;

import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpTask;

/**
 * Sends a prepared task through HttpExecutor.
 */
public final class RequestSender {

    private RequestSender() {
    }

    public static void send(HttpTask task) {
        HttpExecutor.execute(task);
    }
}
