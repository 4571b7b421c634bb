/*
 * Stand-in for Alibaba's FeedbackAPI (the Alibaba feedback SDK is not served by any registry).
 * The feedback service is not rebuilt: the extra info is kept for the feedback screen, which this
 * stand-in does not have.
 */
package com.alibaba.sdk.android.feedback.impl;

import org.json.JSONObject;

public class FeedbackAPI {
    private static JSONObject appExtInfo;

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    /**
     * Opens nothing here, unlike Alibaba's SDK, which shows its feedback screen.
     */
    public static void openFeedbackActivity() {
    }
}
