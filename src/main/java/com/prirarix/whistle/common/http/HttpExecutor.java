/*
 * Sends HttpTasks from one shared cached pool and returns each finished task to the main thread. A
 * pool thread runs runTask, which copies the params, turns a url without a scheme into a
 * main-server url plus common params, sends the request through HttpRequest, and stores the parsed
 * reply on the task. The same thread then calls deliver, which posts the callback to the main
 * looper. The server address and user values come from the WhistleApplication singleton when the
 * task runs, not when it is built.
 */
package com.prirarix.whistle.common.http;

import android.os.Handler;
import android.os.Looper;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs HttpTasks on a background pool through HttpRequest and hands each finished task to its
 * callback on the main thread. A task whose url is only a query ("m=...&a=...") goes to the
 * school's main server (url_main_server of the cloud config) and carries the logged-in user's
 * aid, identity, verify and the school domain unless the caller set them.
 */
public final class HttpExecutor {

    /**
     * A cached pool starts a new thread whenever none is idle, so tasks run in parallel and finish
     * in no fixed order.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpExecutor() {
    }

    public static void execute(HttpTask task) {
        submit(task);
    }

    /**
     * runTask and deliver run one after the other on the same pool thread, so if runTask throws,
     * the callback is never posted and the exception is held in the returned Future.
     */
    public static Future<?> submit(final HttpTask task) {
        return pool.submit(new Runnable() {
            @Override
            public void run() {
                runTask(task);
                deliver(task);
            }
        });
    }

    @SuppressWarnings("unchecked")
    static void runTask(HttpTask task) {
        // Working on a copy keeps the added common params out of the caller's map, which stays as
        // it was given.
        Map<String, String> params = task.params == null ? null : new HashMap<String, String>(task.params);
        String url = task.url;
        if (url == null || !url.contains("://")) {
            url = getMainServerUrl(url);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            // Runs even when the caller passed no params, so a main-server request always carries
            // the school and, for a logged-in user, the user values.
            addCommonParams(params);
        }
        String body;
        if (task.method == HttpRequest.HttpMethod.POST) {
            body = HttpRequest.post(params, url, task);
        } else {
            body = HttpRequest.get(params, url, task);
        }
        task.statusText = task.reasonPhrase;
        task.setResult(HttpRequest.parseJson(body, task.type));
    }

    static void deliver(final HttpTask task) {
        if (task.callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                task.callback.onResult(task);
            }
        });
    }

    /**
     * The main server url followed by the query, e.g. "http://host/whistlenew/index.php" and
     * "m=app&a=detail" give "http://host/whistlenew/index.php?m=app&a=detail".
     */
    static String getMainServerUrl(String query) {
        CloudConfig config = WhistleApplication.getInstance().cloudConfig;
        String base = config == null ? null : config.getUrl_main_server();
        if (base == null) {
            base = "";
        }
        return base + (base.contains("?") ? "&" : "?") + query;
    }

    static void addCommonParams(Map<String, String> params) {
        WhistleApplication app = WhistleApplication.getInstance();
        UserBean user = app.getCurrentUser();
        // The users are compared by identity, so only a user object other than the default-user
        // instance adds aid, identity and verify.
        if (user != UserBean.getDefaultUser()) {
            putIfAbsent(params, "aid", user.getUser_id());
            putIfAbsent(params, "identity", user.getIdentity());
            putIfAbsent(params, "verify", app.getVerify());
        }
        if (app.cloudConfig != null) {
            putIfAbsent(params, "school", app.cloudConfig.getDomain());
        }
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        // Keys the caller already set win and null values are skipped, so a missing verify simply
        // leaves that key out.
        if (!params.containsKey(key) && value != null) {
            params.put(key, value);
        }
    }
}
