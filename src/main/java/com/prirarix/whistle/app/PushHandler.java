/*
 * Saves a client id only when it is non-empty and differs from the application's stored device
 * token, so repeated reports of the same id do nothing.
 */
package com.prirarix.whistle.app;

import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Passes a new push client id to the app, which stores it and registers it with the server for
 * the logged-in user.
 */
public class PushHandler {

    public void onClientId(WhistleApplication application, String clientId) {
        if (!TextUtils.isEmpty(clientId) && !clientId.equals(application.getDeviceToken())) {
            application.saveDeviceToken(clientId);
        }
    }
}
