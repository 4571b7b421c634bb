/*
 * Holds app-wide keys and lookup tables for SMS notice states, scheduled send times and app
 * categories. The SMS state texts and category names come in two forms: methods that take a
 * Context and read localized strings from resources, and static tables with fixed Chinese text.
 * Each lookup falls back to a default entry instead of returning null for an unknown code or key.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import com.prirarix.whistle.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Constants {
    public static final String marker = "\u2061";

    public static String rawKey = "raw";
    public static String ssoKey = "sso";
    public static String userKey = "user";
    public static String succeedKey = "succeed";
    public static String typeKey = "type";
    public static String authedKey = "authed";
    public static String resultKey = "result";
    public static String domainKey = "domain";
    public static String whistleIdKey = "whistleId";
    public static String stuNumKey = "stuNum";
    public static String reasonKey = "reason";

    /**
     * Builds a fresh code-to-text map on every call, reading states 1, 2, 3 and 5 from resources
     * while states 0 and 4 keep fixed text. An unknown state, such as 9 or -1, returns the text of
     * state 0. The codes match those of SMSViewState.
     */
    public static String getSmsStatusText(Context context, int state) {
        HashMap<Integer, String> stateTexts = new HashMap<>();
        stateTexts.put(0, "没有短信的通知");
        stateTexts.put(1, context.getResources().getString(R.string.core_click_to_cancel));
        stateTexts.put(2, context.getResources().getString(R.string.core_sms_sending));
        stateTexts.put(3, context.getResources().getString(R.string.core_view_sms_failed_list));
        stateTexts.put(4, "短信被撤销");
        stateTexts.put(5, context.getResources().getString(R.string.core_notice_sending));
        String stateText;
        if (stateTexts.containsKey(state)) {
            stateText = stateTexts.get(state);
        } else {
            stateText = stateTexts.get(0);
        }
        return stateText;
    }

    /**
     * Each constant pairs a numeric code with a fixed display text, and its codes 0 to 5 are the
     * ones getSmsStatusText accepts.
     */
    public enum SMSViewState {
        DEFAULT(0, "没有短信的通知"),
        UNSENT(1, "点击取消"),
        SENDING(2, "短信发送中..."),
        SENT(3, "查看短信发送失败名单"),
        SMS_CANCEL(4, "短信被撤销"),
        NOTICE_SENDING(5, "通知发送中...");

        int type;
        String text;

        SMSViewState(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public final int getType() {
            return type;
        }

        public final String getText() {
            return text;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code matches.
         * getState(7) finds none and yields DEFAULT, so callers never get null.
         */
        public static SMSViewState getState(int type) {
            for (SMSViewState state : SMSViewState.values()) {
                if (state.getType() == type) {
                    return state;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Localized counterpart of sendTimeOptions, read from a string array resource.
     */
    public static String[] getSmsSendTimeOptions(Context context) {
        return context.getResources().getStringArray(R.array.sms_send_time_array);
    }

    public static final Map<String, String> categoryNames;
    /**
     * sendTimeOptions and sendTimeHours are parallel arrays. Index 0 is half an hour, stored as
     * 0.5, and index 1 is one hour, stored as 1.0. The last option is the custom choice, whose
     * hour value is 0, so it carries no delay of its own.
     */
    public static final String[] sendTimeOptions = new String[]{
            "半小时后", "1小时后",
            "2小时后", "4小时后",
            "24小时后", "自定义"
    };
    public static final double[] sendTimeHours = new double[]{
            0.5, 1.0, 2.0, 4.0, 24.0, 0
    };
    /**
     * Formats to minute precision with a 24-hour clock, so half past two in the afternoon prints
     * as yyyy-MM-dd 14:30.
     */
    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm");

    static {
        // Fills the fixed-text category table once at class load. It uses the same keys as
        // getCategoryName.
        categoryNames = new HashMap<>();
        categoryNames.put("all", "全部");
        categoryNames.put("study", "学习类");
        categoryNames.put("life", "生活类");
        categoryNames.put("social", "社交类");
        categoryNames.put("fun", "娱乐类");
        categoryNames.put("office", "工作类");
        categoryNames.put("other", "其他");
    }

    /**
     * Builds a localized map on each call, reading six names from resources while "other" keeps
     * its fixed text. An unknown or null key returns the "other" name, so a key such as "games"
     * gives 其他.
     */
    public static String getCategoryName(Context context, String key) {
        Map<String, String> categoryNamesLocal = new HashMap<>();
        categoryNamesLocal.put("all", context.getResources().getString(R.string.app_category_all));
        categoryNamesLocal.put("study", context.getResources().getString(R.string.app_category_study));
        categoryNamesLocal.put("life", context.getResources().getString(R.string.app_category_life));
        categoryNamesLocal.put("social", context.getResources().getString(R.string.app_category_social));
        categoryNamesLocal.put("fun", context.getResources().getString(R.string.app_category_fun));
        categoryNamesLocal.put("office", context.getResources().getString(R.string.app_category_office));
        categoryNamesLocal.put("other", "其他");
        String name;
        if (categoryNamesLocal.containsKey(key)) {
            name = categoryNamesLocal.get(key);
        } else {
            name = categoryNamesLocal.get("other");
        }
        return name;
    }
}
