/*
 * Stand-in for Umeng's online-config SDK, which left the analytics SDK before its served 6.1.4
 * and is not served by any registry. The online-config service is not rebuilt: an update asks for
 * nothing, so the app keeps its built-in defaults.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Umeng's agent fetches the online parameters from its server here; this body does nothing.
     */
    public void updateOnlineConfig(Context context) {
    }
}
