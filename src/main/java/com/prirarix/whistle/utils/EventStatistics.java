/*
 * Thin static layer over Umeng's MobclickAgent. Parameter maps start from
 * AnalyticsUtils.getCommonParams, get event-specific keys added, and are then passed to onEvent or
 * recordEvent.
 */
package com.prirarix.whistle.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Umeng events with the common parameters of AnalyticsUtils (time, school, user).
 */
public final class EventStatistics {

    private EventStatistics() {
    }

    /** A new, changeable map holding the common parameters. */
    public static Map<String, String> createParams() {
        return AnalyticsUtils.getCommonParams();
    }

    public static Map<String, String> newParams() {
        return createParams();
    }

    /** The common parameters and where the action came from ("from"). */
    public static Map<String, String> createParams(String fromType) {
        // Keys are put into the map createParams returns, so each call relies on getting its own
        // map; an empty or null fromType leaves "from" out.
        Map<String, String> params = createParams();
        if (!TextUtils.isEmpty(fromType)) {
            params.put("from", fromType);
        }
        return params;
    }

    /** The common parameters and an app's name ("name"). */
    public static Map<String, String> formatName(String name) {
        Map<String, String> params = createParams();
        // A null name is stored as "", so the key is always present.
        params.put("name", name == null ? "" : name);
        return params;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    /** An event with a value, e.g. how long a page was open (ms). */
    public static void recordEvent(Context context, String eventId, Map<String, String> params, int value) {
        // Unlike onEvent, this passes value along with the parameters, unchanged, to
        // MobclickAgent.onEventValue.
        MobclickAgent.onEventValue(context, eventId, params, value);
    }
}
