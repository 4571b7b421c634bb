/*
 * Debug aid for map-backed list rows: compares the keys a list binds with an item map and logs the
 * keys that are missing.
 */
package com.prirarix.whistle.utils;

import android.content.Context;

import com.prirarix.whistle.common.utils.LogUtils;

import java.util.Map;

/**
 * Checks the item maps of map-bound lists: each key the list binds should be in the map. Missing
 * keys leave their views untouched, so they are reported in the debug log.
 */
public final class ListItemBinder {

    private ListItemBinder() {
    }

    /** "ok", or "missing: key1, key2" for the keys the map lacks. */
    public static String checkMap(Context context, String[] keys, Map<String, Object> map) {
        StringBuilder missing = new StringBuilder();
        for (String key : keys) {
            // Only presence is checked, so a key mapped to null counts as present.
            if (!map.containsKey(key)) {
                if (missing.length() > 0) {
                    missing.append(", ");
                }
                missing.append(key);
            }
        }
        // Keys {"title", "time"} with only "title" in the map give "missing: time"; missing keys
        // are listed in the order of keys.
        return missing.length() == 0 ? "ok" : "missing: " + missing;
    }

    /** Logs the check under the tag of the list's screen. */
    public static void bind(Context context, String[] keys, Map<String, Object> map, String tag) {
        LogUtils.debug(tag, "MapChecker = " + checkMap(context, keys, map));
    }
}
