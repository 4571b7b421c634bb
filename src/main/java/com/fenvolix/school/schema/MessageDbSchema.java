/*
 * Defines the local message database: a version number, the create statements for the my_send and
 * notice tables, and a step-by-step upgrade from older versions. The create statements already
 * contain every column that the upgrade steps add to these two tables. onUpgrade applies, in
 * ascending order, each step whose target is above the stored version.
 */
package com.fenvolix.school.schema;

import android.database.sqlite.SQLiteDatabase;

import com.prirarix.whistle.common.db.DbConstants;
import com.prirarix.whistle.common.db.DbSchema;

public final class MessageDbSchema implements DbSchema {
	/**
	 * 数据库版本号，数据库版本升级时，需同步更新此字段
	 */
	private static int version = 15;
	/**
	 * Counters and their update times default to -1. Flags default to 0, except schedule_flag,
	 * which defaults to 1.
	 */
	private String mySendTableSql = " create table  my_send("+
			"_id integer primary key autoincrement, "+
			"msg_id char(10),"+
			"msg_content text,"+
			"title text, "+
			"create_time char(32),"+
			"msg_type integer, "+
			"send_uid char(128),"+
			"recv_time char(32),"+
			"is_read integer, "+
			"read_people_count integer default -1, "+ //阅读人数
			"unread_people_count integer default -1, "+   //未阅读人数
			"read_count integer default -1, "+ //阅读次数
			"read_people_update_time char(32) default -1, "+//阅读人数更新时间
			"is_cancel integer default 0, "+   //消息是否被发布者删除
			"schedule_flag integer default 1, "+   //消息是否是定时消息
			"real_send_time char(32), "+   //消息真实发送时间
			"is_receipt integer default 0, "+   //消息是否是回执消息
			"receipt_count integer default -1, "+  //回执已回复人数
			"unreceipt_count integer default -1, "+ //回执未回复人数
			"receipt_people_update_time char(32) default -1, "+ //回执人数更新时间
			"receipt_opt text, "+  //回执投票选项可以为空
			"is_official integer default 0"+   //消息是否是官方消息

			") ";
	/**
	 * Here is_receipt defaults to -1, rather than 0 as in my_send, and read_count has no default.
	 */
	private String noticeTableSql = " create table  notice("+
									"_id integer primary key autoincrement, "+
									"msg_id char(10),"+
									"msg_content text,"+
									"title text, "+
									"create_time char(32),"+
									"msg_type integer, "+
									"send_uid char(128),"+
									"recv_time char(32),"+
									"is_read integer, "+
									"read_count integer, "+
									"is_cancel integer default 0, "+   //消息是否被发布者删除
									"is_receipt integer default -1, "+ //是否为回执消息
									"receipt_state integer default 0, "+ //是否已经回复
									"receipt_opt text, "+//回执选项列表
									"checked_receipt text, "+//回执选中选项
									"receipt_note text, "+//回执note备注
									"is_official integer default 0"+   //消息是否是官方消息
									") ";


	public MessageDbSchema() {
		super();
	}

	@Override
	public final int getVersion() {
		return version;
	}

	@Override
	public final String getMySendTableSql() {
		return mySendTableSql;
	}

	@Override
	public final String getNoticeTableSql() {
		return noticeTableSql;
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion) {
		// Steps are cumulative: each block runs when the old version is below its target.
		// Upgrading from 12 runs the 13, 14 and 15 steps in that order, and upgrading from 10 runs
		// all five.
		int optVer = oldVersion;

		if (optVer < 11) {
			db.execSQL("ALTER TABLE my_send ADD is_official integer default 0");
			db.execSQL("ALTER TABLE notice ADD is_official integer default 0");
			optVer = 11;
		}

		if (optVer < 12) {
			db.execSQL("ALTER TABLE my_send ADD receipt_count integer DEFAULT -1");
			db.execSQL("ALTER TABLE my_send ADD unreceipt_count integer DEFAULT -1");
			db.execSQL("ALTER TABLE my_send ADD receipt_people_update_time char(32) DEFAULT -1");
			db.execSQL("ALTER TABLE my_send ADD is_receipt integer DEFAULT 0");
			db.execSQL("ALTER TABLE my_send ADD receipt_opt text");
			db.execSQL("ALTER TABLE notice ADD is_receipt integer DEFAULT -1");
			db.execSQL("ALTER TABLE notice ADD receipt_state integer DEFAULT 0");
			db.execSQL("ALTER TABLE notice ADD receipt_opt text");
			optVer = 12;
		}

		if (optVer < 13) {
			db.execSQL("ALTER TABLE notice ADD checked_receipt text");
			db.execSQL("ALTER TABLE notice ADD receipt_note text");
			optVer = 13;
		}

		// This block does not advance optVer, but the next check still passes because any value
		// below 14 is also below 15.
		if (optVer < 14) {
			db.execSQL(DbConstants.noticeAddRead);
		}

		if (optVer < 15) {
			db.execSQL("ALTER TABLE app_message ADD is_cancel integer default 0");
		}
		// 以后升级在下面跟多...
	}
}
