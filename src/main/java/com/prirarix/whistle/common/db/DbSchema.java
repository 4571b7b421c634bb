/*
 * Lets each branch give the per-user database its own version, its own notice and my_send create
 * statements, and its own upgrade steps.
 */
package com.prirarix.whistle.common.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The branch's layout of the per-user database (FeedbackHelper.getHelper()): its version, the
 * create statements of the notice tables and the steps that bring an older database up to date.
 */
public interface DbSchema {

    /**
     * The current version of the branch's schema.
     */
    int getVersion();

    /**
     * Create statement of my_send, the notices this user sent.
     */
    String getMySendTableSql();

    /**
     * Create statement of notice, the notices this user received.
     */
    String getNoticeTableSql();

    /**
     * oldVersion is the version the stored database had; the steps must bring it up to
     * getVersion().
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion);
}
