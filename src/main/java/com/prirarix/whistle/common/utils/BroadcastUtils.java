/*
 * Wraps the app-wide LocalBroadcastManager so callers can register, unregister and send by action
 * string, and broadcasts never leave the process. register, unregister and send are aliases of the
 * longer names, and the payload sends attach a single int or String value.
 */
package com.prirarix.whistle.common.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * The app's in-process broadcasts, through LocalBroadcastManager.
 */
public final class BroadcastUtils {

    private BroadcastUtils() {
    }

    private static LocalBroadcastManager manager() {
        // The manager is looked up from the application context on each call, so it does not
        // depend on which component is calling.
        return LocalBroadcastManager.getInstance(WhistleApplication.getInstance());
    }

    public static void registerReceiver(BroadcastReceiver receiver, String... actions) {
        // One filter holds every given action; with no actions the receiver is registered but
        // matches nothing.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        manager().registerReceiver(receiver, filter);
    }

    public static void register(BroadcastReceiver receiver, String... actions) {
        registerReceiver(receiver, actions);
    }

    /**
     * Needs the same receiver instance that was passed to registerReceiver.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    public static void sendBroadcast(String action) {
        manager().sendBroadcast(new Intent(action));
    }

    public static void send(String action) {
        sendBroadcast(action);
    }

    /**
     * The value goes in the "data" extra.
     */
    public static void sendBroadcast(String action, int data) {
        manager().sendBroadcast(new Intent(action).putExtra("data", data));
    }

    /**
     * The value goes in the "data" extra.
     */
    public static void sendBroadcast(String action, String data) {
        manager().sendBroadcast(new Intent(action).putExtra("data", data));
    }
}
