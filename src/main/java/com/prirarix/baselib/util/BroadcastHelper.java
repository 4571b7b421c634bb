/*
 * Wraps the LocalBroadcastManager of the application context, so broadcasts stay inside the app
 * process. send builds an Intent for the action and attaches at most one payload. register builds
 * one IntentFilter from all given actions. Every alias forwards straight to send, register or
 * unregister, so all behavior lives in those three.
 */
package com.prirarix.baselib.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.prirarix.baselib.BaseApplication;

import java.io.Serializable;

/**
 * In-app broadcasts over LocalBroadcastManager. A single value travels as the extra "data"
 * (receivers read it with getStringExtra / getSerializableExtra("data")); a Bundle becomes the
 * intent's extras. The send/sendBroadcast/sendAction/post and register/registerReceiver names are
 * the same calls.
 */
public final class BroadcastHelper {
    public static final String KEY_DATA = "data";

    private BroadcastHelper() {
    }

    /**
     * Looked up on every call through BaseApplication's instance, so that instance must exist
     * before any broadcast is sent or a receiver registered.
     */
    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(BaseApplication.getInstance());
    }

    public static void send(String action) {
        send(action, null);
    }

    /**
     * The checks run in order. A Bundle is merged into the extras. String is tested before
     * Serializable, which it also is, and Serializable before Parcelable, so an object that is
     * both goes as Serializable. Null or any other type sends the action with no payload.
     */
    public static void send(String action, Object data) {
        Intent intent = new Intent(action);
        if (data instanceof Bundle) {
            intent.putExtras((Bundle) data);
        } else if (data instanceof String) {
            intent.putExtra(KEY_DATA, (String) data);
        } else if (data instanceof Serializable) {
            intent.putExtra(KEY_DATA, (Serializable) data);
        } else if (data instanceof Parcelable) {
            intent.putExtra(KEY_DATA, (Parcelable) data);
        }
        manager().sendBroadcast(intent);
    }

    public static void sendBroadcast(String action) {
        send(action, null);
    }

    public static void sendBroadcast(String action, Object data) {
        send(action, data);
    }

    public static void sendAction(String action) {
        send(action, null);
    }

    public static void post(String action, Object data) {
        send(action, data);
    }

    /**
     * Called with no actions, it registers the receiver with an empty filter, so it receives
     * nothing.
     */
    public static void register(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        manager().registerReceiver(receiver, filter);
    }

    public static void registerReceiver(BroadcastReceiver receiver, String... actions) {
        register(receiver, actions);
    }

    /**
     * Unregistering needs the same receiver instance that was registered.
     */
    public static void unregister(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        unregister(receiver);
    }
}
