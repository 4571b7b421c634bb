/*
 * Stand-in for Umeng feedback's Conversation (the Umeng feedback SDK is not served by any
 * registry). Replies are kept in the app's preferences; sync() marks the pending ones as sent.
 */
package com.umeng.fb.model;

import android.content.SharedPreferences;

public class Conversation {
    private final SharedPreferences prefs;

    public Conversation(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void addUserReply(String content) {
        int count = prefs.getInt("reply_count", 0);
        prefs.edit().putString("reply_" + count, content).putBoolean("sent_" + count, false)
                .putInt("reply_count", count + 1).commit();
    }

    /**
     * The listener is ignored here; Umeng's sync sends the replies to its server and reports back
     * through it.
     */
    public void sync(Object listener) {
        SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt("reply_count", 0);
        for (int i = 0; i < count; i++) {
            editor.putBoolean("sent_" + i, true);
        }
        editor.commit();
    }
}
