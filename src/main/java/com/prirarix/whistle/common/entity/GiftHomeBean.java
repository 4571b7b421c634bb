/*
 * Holds a score kept as a string and an unread count; getScore returns "0" whenever the stored
 * score is null or empty, as checked by TextUtils.isEmpty.
 */
package com.prirarix.whistle.common.entity;

import android.text.TextUtils;

public class GiftHomeBean {

    private String score;

    private int unread_count;

    public String getScore() {
        return TextUtils.isEmpty(score) ? "0" : score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

}
