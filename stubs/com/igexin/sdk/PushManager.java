/*
 * Stand-in for GeTui's PushManager (the GeTui push SDK is not served by any registry). A push
 * service is not rebuilt: initialize() gives this install a client id, kept in the app's
 * preferences, which getClientid() returns.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        if (!prefs.contains("client_id")) {
            prefs.edit().putString("client_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public String getClientid(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getString("client_id", null);
    }
}
