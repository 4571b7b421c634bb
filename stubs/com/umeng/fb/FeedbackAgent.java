/*
 * Stand-in for Umeng's FeedbackAgent (the Umeng feedback SDK is not served by any registry). The
 * conversation and the user's contact info are kept in the app's preferences.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAgent {
    private final SharedPreferences prefs;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        return new Conversation(prefs);
    }

    public UserInfo getUserInfo() {
        if (userInfo == null && prefs.contains("contact_keys")) {
            userInfo = new UserInfo();
            Map<String, String> contact = new HashMap<>();
            for (String key : prefs.getString("contact_keys", "").split(",")) {
                if (!key.isEmpty()) {
                    contact.put(key, prefs.getString("contact_" + key, ""));
                }
            }
            userInfo.setContact(contact);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Stores the contact map only in this app's preferences; the Umeng agent also sends the user
     * info to Umeng's server.
     */
    public void updateUserInfo() {
        if (userInfo == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder keys = new StringBuilder();
        for (Map.Entry<String, String> entry : userInfo.getContact().entrySet()) {
            keys.append(entry.getKey()).append(',');
            editor.putString("contact_" + entry.getKey(), entry.getValue());
        }
        editor.putString("contact_keys", keys.toString()).commit();
    }
}
