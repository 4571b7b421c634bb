/*
 * Sends analytics events through Umeng's MobclickAgent, with or without a parameter map. The many
 * getter and event names are aliases. Every map-returning method builds on getCommonParams, and
 * trackEvent, recordEvent and logEvent all call onEvent with parameters.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Analytics events, sent through Umeng. Each event carries the common parameters: time, school
 * and user.
 */
public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void recordEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void logEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    /**
     * The common parameters of every event.
     */
    public static Map<String, String> getCommonParams() {
        WhistleApplication app = WhistleApplication.getInstance();
        // Builds a new map on every call, so callers can add their own keys without touching other
        // events' parameters.
        Map<String, String> params = new HashMap<String, String>();
        // Formatted with Locale.CHINA in the device's time zone as a 19-character "yyyy-MM-dd
        // HH:mm:ss" string.
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        // The school and user id are whatever the application returns at call time, so an event
        // logged before login carries those values as they are then.
        params.put("school", app.getSchoolId());
        params.put("user_id", app.getAid());
        return params;
    }

    public static Map<String, String> getEventParams() {
        return getCommonParams();
    }

    public static Map<String, String> getExtraInfo() {
        return getCommonParams();
    }

    public static Map<String, String> getDefaultExtra() {
        return getCommonParams();
    }

    public static Map<String, String> getCurrentPage() {
        return getCommonParams();
    }

    public static Map<String, String> getCurrentTime() {
        return getCommonParams();
    }

    public static Map<String, String> currentTime() {
        return getCommonParams();
    }

    public static Map<String, String> buildParams() {
        return getCommonParams();
    }

    public static Map<String, String> createParams() {
        return getCommonParams();
    }

    public static Map<String, String> createAppParams(String appName) {
        Map<String, String> params = getCommonParams();
        params.put("app_name", appName);
        return params;
    }

    public static Map<String, String> getAppInfo(AppBean app) {
        // Example: an app named N with id 7 yields the common keys plus app_name N and app_id 7.
        Map<String, String> params = createAppParams(app.getApp_name());
        params.put("app_id", app.getApp_id());
        return params;
    }
}
