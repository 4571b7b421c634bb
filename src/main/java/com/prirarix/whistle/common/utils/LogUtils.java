/*
 * Wraps android.util.Log with a short and a long method name for each level. The debuggable flag,
 * which init sets from the application's FLAG_DEBUGGABLE, gates only debug and verbose output.
 * Every message goes through String.valueOf, so a null message logs as "null".
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging through android.util.Log. Debug and verbose lines are written only in a debuggable
 * build, once init has been called; info and errors always.
 */
public final class LogUtils {
    /**
     * Starts true, so debug and verbose lines are written until init runs and reads the real flag.
     */
    private static boolean debuggable = true;

    private LogUtils() {
    }

    public static void init(Context context) {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debuggable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (debuggable) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    /**
     * The throwable's own string serves as the message, logged together with its stack trace.
     */
    public static void logThrowable(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
