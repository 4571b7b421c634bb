package com.prirarix.whistle.common.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.db.DbConstants;
import com.prirarix.whistle.common.db.DbSchema;

import java.util.HashSet;
import java.util.Set;

/**
 * The current user's message database: received notices (notice), sent notices (my_send), app
 * messages, system messages, collected notices and the read states of sent notices. The notice
 * and my_send tables come from the branch's DbSchema. Each user has a database of their own,
 * opened when first needed.
 */
public final class NoticeStore {
    /**
     * These three tables are created only in onCreate, and onUpgrade leaves every change to the
     * schema.
     */
    static final String SYSTEM_MESSAGE_TABLE_SQL = "create table system_message(_id integer primary key autoincrement, "
            + "msg_id char(10), msg_content text, title text, create_time char(32), recv_time char(32), "
            + "is_read integer default 0)";
    static final String COLLECTION_TABLE_SQL = "create table collection(msg_id char(10) primary key, collect_time char(32))";
    static final String READ_STATE_TABLE_SQL = "create table read_state(msg_id char(10) primary key, state text)";

    private final Context context;
    private Helper helper;
    private String userId;

    public NoticeStore(Context context) {
        this.context = context;
    }

    /**
     * The database of the user now logged in; the one of an earlier user is closed.
     */
    synchronized SQLiteDatabase database() {
        String current = WhistleApplication.getInstance().getAid();
        // The helper is rebuilt when none exists yet or the user has changed, and the old one is
        // closed first so its connection is not left open.
        if (helper == null || !current.equals(userId)) {
            if (helper != null) {
                helper.close();
            }
            userId = current;
            // The file name embeds the user id, so aid 123 opens message_123.db. The DbSchema
            // comes from the application's url config and sets the database version.
            helper = new Helper(context, "message_" + current + ".db",
                    WhistleApplication.getInstance().urlConfig.getHelper());
        }
        // getWritableDatabase creates the file, or upgrades it, the first time it is needed.
        return helper.getWritableDatabase();
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final DbSchema schema;

        Helper(Context context, String name, DbSchema schema) {
            // The schema's version decides whether SQLiteOpenHelper calls onCreate or onUpgrade.
            super(context, name, null, schema.getVersion());
            this.schema = schema;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(schema.getNoticeTableSql());
            db.execSQL(schema.getMySendTableSql());
            db.execSQL(DbConstants.appMessageTableSql);
            db.execSQL(SYSTEM_MESSAGE_TABLE_SQL);
            db.execSQL(COLLECTION_TABLE_SQL);
            db.execSQL(READ_STATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // newVersion is not passed on, and the schema upgrades from oldVersion alone.
            schema.onUpgrade(db, oldVersion);
        }
    }

    private Set<String> columns(String table) {
        Set<String> names = new HashSet<String>();
        Cursor cursor = database().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                // The name column of table_info holds each column's name.
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    private static ContentValues only(ContentValues values, Set<String> columns) {
        ContentValues result = new ContentValues();
        for (String key : values.keySet()) {
            if (columns.contains(key)) {
                // Every value is copied through getAsString, so a number is put in as its text
                // form.
                result.put(key, values.getAsString(key));
            }
        }
        return result;
    }

    /**
     * A record of a notice this user sent (it carries columns of my_send that notice lacks) goes
     * to my_send, any other record to notice.
     */
    public long insertNotice(ContentValues values) {
        Set<String> noticeColumns = columns("notice");
        // If any key is not a column of notice, such as a column only my_send has, the whole
        // record goes to my_send after filtering.
        for (String key : values.keySet()) {
            if (!noticeColumns.contains(key)) {
                return insertSentNotice(values);
            }
        }
        // Every key is a notice column at this point, so the values are inserted unfiltered.
        return database().insert("notice", null, values);
    }

    /** A system message not stored yet; -1 when it is. */
    public long insertSystemMessage(String msgId, ContentValues values) {
        // Any row with this msg_id counts as already stored, since msg_id carries no unique
        // constraint in system_message.
        Cursor cursor = database().query("system_message", null, "msg_id=?", new String[]{msgId}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return -1;
            }
        } finally {
            cursor.close();
        }
        return database().insert("system_message", null, only(values, columns("system_message")));
    }

    public long insertSentNotice(ContentValues values) {
        return database().insert("my_send", null, only(values, columns("my_send")));
    }

    public int updateNotice(String msgId, ContentValues values) {
        return database().update("notice", only(values, columns("notice")), "msg_id=?", new String[]{msgId});
    }

    /**
     * Same as updateNotice, and it touches only the notice table.
     */
    public int update(String msgId, ContentValues values) {
        return updateNotice(msgId, values);
    }

    public int updateSentNotice(String msgId, ContentValues values) {
        return database().update("my_send", only(values, columns("my_send")), "msg_id=?", new String[]{msgId});
    }

    /**
     * Updates a sent notice's record.
     */
    public int updateNoticeInfo(String msgId, ContentValues values) {
        return updateSentNotice(msgId, values);
    }

    public Cursor queryNotice(String msgId) {
        return database().query("notice", null, "msg_id=?", new String[]{msgId}, null, null, null);
    }

    public Cursor querySentNotice(String msgId) {
        return database().query("my_send", null, "msg_id=?", new String[]{msgId}, null, null, null);
    }

    public int deleteNotice(String msgId) {
        return database().delete("notice", "msg_id=?", new String[]{msgId});
    }

    /**
     * The app messages that are not recalled, newest first.
     */
    public Cursor queryAppMessages() {
        return database().query("app_message", null, "is_cancel=0", null, null, null, "recv_time desc");
    }

    /**
     * A page of one app's messages, or of every app's when appId is null (the subscription
     * message list).
     */
    public Cursor queryAppMessages(String appId, int offset, int count) {
        // The limit is offset then count, so offset 20 and count 10 give "20,10", rows 21 to 30 in
        // recv_time order. The app id is bound as an argument rather than concatenated.
        return database().query("app_message", null, appId == null ? "is_cancel=0" : "is_cancel=0 and app_id=?",
                appId == null ? null : new String[]{appId}, null, null, "recv_time desc", offset + "," + count);
    }

    public Cursor queryAppMessage(String msgId) {
        return database().query("app_message", null, "msg_id=?", new String[]{msgId}, null, null, null);
    }

    public long insertAppMessage(ContentValues values) {
        return database().insert("app_message", null, only(values, columns("app_message")));
    }

    public int updateAppMessage(String msgId, ContentValues values) {
        return database().update("app_message", only(values, columns("app_message")), "msg_id=?", new String[]{msgId});
    }

    public void setCollected(String msgId, boolean collected, String collectTime) {
        if (collected) {
            ContentValues values = new ContentValues();
            values.put("msg_id", msgId);
            values.put("collect_time", collectTime);
            // msg_id is the primary key, so collecting twice keeps one row with the newer
            // collect_time.
            database().insertWithOnConflict("collection", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            // Uncollecting a message that was never collected deletes no rows and raises no error.
            database().delete("collection", "msg_id=?", new String[]{msgId});
        }
    }

    public boolean isCollected(String msgId) {
        Cursor cursor = database().query("collection", null, "msg_id=?", new String[]{msgId}, null, null, null);
        try {
            // True when at least one row matches, and the cursor is closed either way.
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }
}
