/*
 * Opens the SQLite database of one user. A new file gets all four tables, and upgrades are handed
 * to the DbSchema of the current URL configuration.
 */
package com.prirarix.whistle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.db.DbConstants;
import com.prirarix.whistle.common.db.DbSchema;

/**
 * The database of one user (named by the user's jid): received notices (notice), sent notices
 * (my_send), app messages (app_message) and the stored profile (my_info). The notice tables and
 * the version come from the branch's DbSchema.
 */
public class UserDatabase extends SQLiteOpenHelper {

    private final DbSchema schema;

    public UserDatabase(Context context, String userId) {
        this(context, userId, WhistleApplication.getInstance().urlConfig.getHelper());
    }

    private UserDatabase(Context context, String userId, DbSchema schema) {
        // One file per user id, so switching users opens another file; a higher schema version
        // makes SQLiteOpenHelper call onUpgrade.
        super(context, "whistle_" + userId + ".db", null, schema.getVersion());
        this.schema = schema;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(schema.getNoticeTableSql());
        db.execSQL(schema.getMySendTableSql());
        db.execSQL(DbConstants.appMessageTableSql);
        db.execSQL(DbConstants.myInfoTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the old version is passed on; the schema brings the tables from there to its own
        // version.
        schema.onUpgrade(db, oldVersion);
    }
}
