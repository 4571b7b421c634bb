/*
 * Carries one request from its constructor to HttpExecutor and back to the callback. The
 * constructors fill the request fields, and the executor reads url, params, method and type. It
 * then writes statusText and calls setResult before the callback sees the task. All fields are
 * public and mutable, so they can be changed before the task is submitted.
 */
package com.prirarix.whistle.common.http;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One request and, once HttpExecutor (or HttpAsyncTask for an upload) has run it, its reply. The
 * parsed reply is readable under each of the names callers use: result, data, response,
 * responseData and rsp all hold the same object.
 */
public class HttpTask<T> {

    /**
     * Fixed at construction and handed back with the task, so one callback can tell its requests
     * apart.
     */
    public final int id;
    /**
     * A full url, or a query such as "m=orginfo&a=getOrgInfo" that is sent to the school's main
     * server.
     */
    public String url;
    public Map<String, String> params;
    public ResponseCallback<T> callback;
    /**
     * Gson type of the reply; null keeps the raw body as a String.
     */
    public Type type;
    public HttpRequest.HttpMethod method;
    public boolean useHttps;
    /**
     * Local file sent by an upload task.
     */
    public String filePath;
    public Map<String, String> headers;
    /**
     * The cache flag starts on; the other flags start off.
     */
    public boolean cacheEnabled = true;
    public boolean asyncEnabled;

    public int statusCode;
    public String reasonPhrase;
    public String statusText;

    public T result;
    public T data;
    public T response;
    public T responseData;
    public T rsp;

    public HttpTask(int id, String url, Map<String, String> params, ResponseCallback<T> callback, Type type,
                    HttpRequest.HttpMethod method) {
        // Uses plain http unless the seven-argument constructor asks for https.
        this(id, url, params, callback, type, method, false);
    }

    public HttpTask(int id, String url, Map<String, String> params, ResponseCallback<T> callback, Type type,
                    HttpRequest.HttpMethod method, boolean useHttps) {
        this.id = id;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.type = type;
        this.method = method;
        this.useHttps = useHttps;
    }

    /**
     * An upload of one local file; the reply stays the raw body.
     */
    public HttpTask(int id, String url, String filePath, ResponseCallback<T> callback) {
        // A POST with no params and a null type, so parsing keeps the reply body as a String.
        this(id, url, null, callback, null, HttpRequest.HttpMethod.POST, false);
        this.filePath = filePath;
    }

    /**
     * Package-private and final, so only the http package sets the reply and subclasses cannot
     * break the five-way aliasing.
     */
    final void setResult(T value) {
        result = value;
        data = value;
        response = value;
        responseData = value;
        rsp = value;
    }
}
