/*
 * Runs an HTTP request on behalf of a page in the embedded browser and returns the reply to it.
 * execute reads the URL, method, query parameters and headers from the page's JSON. It builds an
 * HttpTask tagged with a static counter and hands it to HttpExecutor with async on and caching
 * off. The shared callback field then turns the finished task into either a success payload under
 * responseData or a failure carrying the HTTP status and text. Every failure goes through
 * sendFailedResult with this command's cmdId and cmdName.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.text.TextUtils;

import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class HttpRequestDataCommand extends BrowserCommand {

    public HttpRequestDataCommand(BrowserProxy browserProxy, String cmdId,
            String cmdName) {
        super(browserProxy, cmdId, cmdName);
    }

    private static final String KEY_URL = "requestUrl";
    private static final String KEY_PARAMS = "requestParams";
    private static final String KEY_RESULT = "responseData";
    private static final String KEY_METHOD = "methodName";
    private static final String KEY_HEADERS = "headers";

    /**
     * Shared by every instance and advanced in execute's finally block, so each call uses up one
     * id even when it returns early. The first call uses 1 and the next uses 2, whatever the
     * outcome.
     */
    private static int taskId = 1;

    @Override
    public void execute(JSONObject params) {
        try {
            // Status 0 marks errors found locally, as opposed to the server status that the
            // callback forwards.
            if (!params.has(KEY_URL)) {
                sendFailedResult(0, "requestUrl not found");
                return;
            }

            String url = params.getString(KEY_URL);
            HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.GET;
            // Only the exact, case-sensitive string POST selects POST; "post" or any other value
            // falls back to GET.
            if (params.has(KEY_METHOD)
                    && "POST".equals(params.getString(KEY_METHOD))) {
                httpMethod = HttpRequest.HttpMethod.POST;
            }

            // Always created, so the task gets an empty map when the page sends no requestParams,
            // while headers below stay null in that case.
            HashMap<String, String> urlParams = new HashMap<String, String>();

            if (params.has(KEY_PARAMS)) {
                JSONObject jsonParams = params.getJSONObject(KEY_PARAMS);
                if (jsonParams != null) {
                    Iterator<String> iterator = jsonParams.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Values are read with getString, so each parameter reaches the task as a
                        // string.
                        urlParams.put(key, jsonParams.getString(key));
                    }

                }
            }

            HashMap<String, String> headers = null;
            if (params.has(KEY_HEADERS)) {
                JSONObject jsonHeaders = params.getJSONObject(KEY_HEADERS);
                if (jsonHeaders != null) {
                    headers = new HashMap<String, String>();
                    Iterator<String> iterator = jsonHeaders.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        headers.put(key, jsonHeaders.getString(key));
                    }
                }
            }

            // null type: the reply reaches the page as the server sent it
            Type type = null;

            HttpTask task = new HttpTask(taskId, url, urlParams, callback, type, httpMethod, url.startsWith("https://"));
            task.cacheEnabled = false;
            task.asyncEnabled = true;
            task.headers = headers;

            HttpExecutor.execute(task);

        } catch (JSONException e) {
            e.printStackTrace();
            sendFailedResult(0, "JSONException : " + e.getMessage());
        } finally {
            taskId++;
        }

    }

    /**
     * Created once per command instance and shared by every task it starts. Any status other than
     * 200, including other 2xx codes, is forwarded as a failure with the task's own status and
     * text.
     */
    ResponseCallback callback = new ResponseCallback() {
        @Override
        public final void onResult(HttpTask task) {
            if (task.statusCode == 200) {
                try {
                    JSONObject data = new JSONObject();
                    String responseData = null;
                    // An empty body leaves responseData null, and JSONObject.put with a null value
                    // removes the key, so the page then gets an empty object.
                    if (!TextUtils.isEmpty(task.result.toString())) {
                        responseData = task.result.toString();
                    }

                    // 响应内容做两次URL编码后返回给页面
                    if (responseData != null) {
                        // Example: "a b" becomes "a+b", then "a%20b" after the replace, then
                        // "a%2520b" after the second pass; a literal + becomes %2B and finally
                        // %252B.
                        responseData = URLEncoder.encode(
                                URLEncoder.encode(responseData).replaceAll("\\+", "%20"));
                    }

                    data.put(KEY_RESULT, responseData);
                    sendSucceedResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailedResult(
                            0, e.getClass().getName() + " : " + e.getMessage());
                }
            } else {
                sendFailedResult(task.statusCode, task.statusText);
            }
        }
    };

    public void sendFailedResult(int status, String statusText) {
        proxy.sendFailedResult(cmdId, cmdName, status, statusText);
    }
}
