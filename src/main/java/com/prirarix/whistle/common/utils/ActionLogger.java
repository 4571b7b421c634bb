/*
 * Adds the action's time under "timestamp" to the common analytics parameters and sends the event.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import java.util.Map;

/**
 * Records a user action as an analytics event with the time it happened.
 */
final class ActionLogger {

    private ActionLogger() {
    }

    /**
     * Milliseconds since the epoch, as text. Take it when the action happens and pass it to record
     * later.
     */
    static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    static void record(Context context, String actionId, String time) {
        Map<String, String> params = AnalyticsUtils.getCommonParams();
        params.put("timestamp", time);
        AnalyticsUtils.onEvent(context, actionId, params);
    }
}
