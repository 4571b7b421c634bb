/*
 * Builds the common event values (school id, the account id from BaseApplication, and the current
 * time) and forwards events to Umeng's MobclickAgent. An event is sent either as a value map or as
 * a single JSON string label.
 */
package com.prirarix.baselib.util;

import android.content.Context;

import com.prirarix.baselib.BaseApplication;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the library, sent through Umeng. Every event carries the school, the
 * account and the time.
 */
public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    /**
     * Returns a fresh mutable map on each call, so callers can add event-specific keys before
     * onEvent. The time is epoch milliseconds as text.
     */
    public static Map<String, String> getBaseEventMap(String schoolId) {
        Map<String, String> map = new HashMap<>();
        map.put("school", schoolId);
        map.put("aid", BaseApplication.getInstance().getAid());
        map.put("time", String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * The base event values as one JSON text, for events that carry a single label.
     */
    public static String buildExtra(String schoolId) {
        return new JSONObject(getBaseEventMap(schoolId)).toString();
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        MobclickAgent.onEvent(context, eventId, values);
    }

    /**
     * Sends extra as the event's single label rather than as key-value attributes.
     */
    public static void report(Context context, String eventId, String extra) {
        MobclickAgent.onEvent(context, eventId, extra);
    }
}
