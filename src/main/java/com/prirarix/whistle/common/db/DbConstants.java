/*
 * Holds SQL statements as string constants for the per-user database: a column addition for
 * notice, and the create statements of app_message and my_info.
 */
package com.prirarix.whistle.common.db;

/**
 * SQL of the per-user database that does not differ between branches.
 */
public final class DbConstants {

    /**
     * Upgrade step of version 14: the read count of a received notice.
     */
    public static final String noticeAddRead = "ALTER TABLE notice ADD read_count integer";

    /**
     * Messages of the apps the user follows.
     */
    public static final String appMessageTableSql = " create table  app_message(" +
            "_id integer primary key autoincrement, " +
            "msg_id char(10)," +
            "app_id char(32)," +
            "title text, " +
            "msg_content text," +
            "create_time char(32)," +
            "recv_time char(32)," +
            "is_read integer default 0, " +
            "is_cancel integer default 0" +
            ") ";

    /**
     * The stored profile of the logged-in user, keyed by student number.
     */
    public static final String myInfoTableSql = " create table  my_info(" +
            "_id integer primary key autoincrement, " +
            "info_key char(128) unique," +
            "my_info text" +
            ") ";

    /**
     * The class is never instantiated; it only holds constants.
     */
    private DbConstants() {
    }
}
