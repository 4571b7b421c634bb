/*
 * Process-wide singleton that holds whether the chat SDK connection is up, updated by its inner
 * ConnectionListener. The listener is a non-static inner class, so it writes the flag of the
 * ChatHelper that created it. A disconnect with code 206 clears the stored login and starts the
 * login screen as a fresh task.
 */
package com.prirarix.whistle.utils;

import android.content.Intent;

import com.hyphenate.EMConnectionListener;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.login.view.LoginActivity;

/**
 * Holds the chat connection state. When the account logs in on another device, the user here is
 * logged out and sent to the login screen.
 */
public final class ChatHelper {
    /** Error code of the chat SDK: the same account logged in on another device. */
    static final int USER_LOGIN_ANOTHER_DEVICE = 206;

    private static ChatHelper instance;

    /**
     * Starts false, becomes true on onConnected and false again on every onDisconnected, whatever
     * the error code.
     */
    public boolean connected;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    private ChatHelper() {
    }

    public final class ConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            connected = true;
        }

        @Override
        public void onDisconnected(int error) {
            connected = false;
            if (error == USER_LOGIN_ANOTHER_DEVICE) {
                WhistleApplication application = WhistleApplication.getInstance();
                application.clearLoginData();
                Intent intent = new Intent(application, LoginActivity.class);
                intent.putExtra("is_kick_off", true);
                // NEW_TASK is needed to start an activity from the application context, and
                // CLEAR_TASK removes every screen of the old session so back cannot return to
                // them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                application.startActivity(intent);
            }
        }
    }
}
