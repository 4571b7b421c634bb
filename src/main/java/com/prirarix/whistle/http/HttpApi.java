/*
 * Thin wrapper that sends profile changes through WhistleHttpApi.
 */
package com.prirarix.whistle.http;

import android.content.Context;

import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;

import java.util.Map;

/**
 * Profile requests of the older content editor.
 */
public final class HttpApi {

    private final WhistleHttpApi api;

    private HttpApi(Context context) {
        api = WhistleHttpApi.getInstance(context);
    }

    /**
     * Makes a new wrapper on each call; each takes WhistleHttpApi.getInstance for the given
     * context.
     */
    public static HttpApi getInstance(Context context) {
        return new HttpApi(context);
    }

    /**
     * Saves changed profile fields (e.g. celphone, landline, email) of the current user.
     */
    public void updateUserInfo(Map<String, String> params, ResponseCallback callback) {
        // params are passed on unchanged, as field name to new value.
        api.setUserInfo(params, callback);
    }
}
