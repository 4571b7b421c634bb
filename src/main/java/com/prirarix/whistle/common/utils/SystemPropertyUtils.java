/*
 * A reflection wrapper: get loads the hidden class through the context's class loader and calls
 * its static get(key, def) on every call. The other two methods build on it, and all three fall
 * back to defaults instead of throwing.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties, which is hidden, through reflection).
 */
public final class SystemPropertyUtils {

    private SystemPropertyUtils() {
    }

    /** The property, or def when it is not set or cannot be read. */
    public static String get(Context context, String key, String def) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            // The method is static, so the receiver passed to invoke is null.
            String value = (String) get.invoke(null, key, def);
            return value == null ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    /** The property, or "" when it is not set or cannot be read. */
    public static String get(Context context, String key) {
        return get(context, key, "");
    }

    /** The property as a number, or 0 when it is not set or not a number. */
    public static int getInt(Context context, String key) {
        try {
            // The default "0" parses to 0, and surrounding spaces are trimmed, so " 42 " gives 42;
            // "abc" or "4.2" give 0.
            return Integer.parseInt(get(context, key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
