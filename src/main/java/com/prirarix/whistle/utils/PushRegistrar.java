/*
 * Starts the push SDK's PushManager with the application and passes the SDK's current client id to
 * PushHandler.onClientId.
 */
package com.prirarix.whistle.utils;

import android.app.Activity;

import com.igexin.sdk.PushManager;
import com.prirarix.whistle.app.PushHandler;
import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Run when the main screen opens: the push SDK is started and its client id given to the app,
 * which registers it with the server for the logged-in user when it changed.
 */
public final class PushRegistrar {

    private PushRegistrar() {
    }

    public static void register(Activity activity) {
        WhistleApplication application = (WhistleApplication) activity.getApplication();
        // Initialization comes first, so getClientid is asked of a started SDK.
        PushManager.getInstance().initialize(application);
        new PushHandler().onClientId(application, PushManager.getInstance().getClientid(application));
    }
}
