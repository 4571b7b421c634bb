/*
 * All storage goes through one NoticeStore, reachable as noticeDb, noticeDao or db. Writes and
 * counts run on the caller's thread, while page loads and search run on the application's worker
 * handler and deliver results through mainHandler on the main thread. Every change that can alter
 * unread messages ends in updateUnreadCount, which recounts three tables and sends the total by
 * local broadcast. The app-message entry row is kept only in memory and is rebuilt from the newest
 * app message when one is marked read or refreshed.
 */
package com.prirarix.whistle.common.manager;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages on this device, in the NoticeStore: notices received and sent, app
 * messages with their entry row, system messages, collected notices, receipts and read states,
 * the unread count and the local search over them.
 */
public class DataManager {
    public static final String TAG = DataManager.class.getSimpleName();

    /**
     * Called once per search on the main thread, with an empty list when nothing matches.
     */
    public interface Callback {
        void onResult(List<SearchItem> items);
    }

    /**
     * total counts every system message, while list holds only the page asked for, so callers can
     * tell when all pages are loaded.
     */
    public interface OnMessagesLoaded {
        void onLoaded(int total, List<NoticeBean> list);
    }

    public interface NoticeListCallback {
        void onNoticesLoaded(List<NoticeBean> notices);
    }

    /**
     * All three names point to the single store built in the constructor, so they share one
     * database.
     */
    public final NoticeStore noticeDb;
    public final NoticeStore noticeDao;
    public final NoticeStore db;

    private final WhistleApplication application;
    /**
     * Every callback of an asynchronous load or search is posted here, so it runs on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until updateAppMessageEntry or refreshAppMessageEntry builds it, and set back to null
     * when no app message is left.
     */
    private NoticeBean appMessageEntry;

    public DataManager(WhistleApplication application) {
        this.application = application;
        noticeDb = noticeDao = db = new NoticeStore(application);
    }

    /**
     * Local broadcasts stay inside this process and reach only receivers registered with
     * LocalBroadcastManager.
     */
    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- notices

    private static ContentValues toValues(NoticeBean notice) {
        // Only these columns are written, so when saveNotice updates an existing row it keeps that
        // row's read_count, receipt_state, checked_receipt and receipt_note. is_read is stored as
        // 1 or 0.
        ContentValues values = new ContentValues();
        values.put("msg_id", notice.getMsg_id());
        values.put("msg_content", notice.getMsg_content());
        values.put("title", notice.getTitle());
        values.put("create_time", notice.getCreate_time());
        values.put("msg_type", notice.getMsg_type());
        values.put("send_uid", notice.getSend_uid());
        values.put("recv_time", notice.getRecv_time());
        values.put("is_read", notice.isRead() ? 1 : 0);
        values.put("is_cancel", notice.getIsCancel());
        values.put("is_receipt", notice.getIs_receipt());
        values.put("receipt_opt", notice.getReceipt_opt_json());
        values.put("is_official", notice.getIs_authoritative());
        return values;
    }

    /**
     * Every column is looked up by name, so one parser reads rows of notice, my_send, app_message
     * and system_message alike. A column a table lacks gives null or 0.
     */
    static NoticeBean parseNotice(Cursor cursor) {
        NoticeBean notice = new NoticeBean();
        notice.setMsg_id(string(cursor, "msg_id"));
        notice.setMsg_content(string(cursor, "msg_content"));
        notice.setTitle(string(cursor, "title"));
        notice.setCreate_time(number(cursor, "create_time"));
        notice.setRecv_time(number(cursor, "recv_time"));
        // The notice table keeps no send time of its own; its create_time stands for it.
        notice.setSend_time(number(cursor, cursor.getColumnIndex("real_send_time") >= 0 ? "real_send_time" : "create_time"));
        notice.setMsg_type((int) number(cursor, "msg_type"));
        notice.setSend_uid(string(cursor, "send_uid"));
        // Only a stored 1 counts as read; 0, null or a missing column all read as unread.
        notice.setIs_read(number(cursor, "is_read") == 1);
        notice.setIsCancel((int) number(cursor, "is_cancel"));
        notice.setIs_receipt((int) number(cursor, "is_receipt"));
        notice.setReceipt_opt_json(string(cursor, "receipt_opt"));
        notice.setIs_authoritative((int) number(cursor, "is_official"));
        // The user's answer is copied only from tables that have receipt_state, and only when it
        // is 1. In that case is_receipted_flag takes the value of is_receipt.
        if (cursor.getColumnIndex("receipt_state") >= 0 && number(cursor, "receipt_state") == 1) {
            notice.setIs_receipted_flag(notice.getIs_receipt());
            notice.setReceipt_opt(string(cursor, "checked_receipt"));
            notice.setReceipt_opt_info(string(cursor, "receipt_note"));
        }
        if (cursor.getColumnIndex("app_info") >= 0) {
            // A null app_info value parses to null, leaving app_info unset.
            notice.setApp_info(WhistleUtils.gson.fromJson(string(cursor, "app_info"), AppBean.class));
        }
        return notice;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * Gives 0 for a missing column, a null value, or a value getLong cannot read; for example, a
     * row without read_count yields 0.
     */
    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return 0;
        }
        try {
            return cursor.getLong(index);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Consumes the cursor and always closes it, even if parsing throws. Each row costs one more
     * isCollected lookup.
     */
    private List<NoticeBean> readNotices(Cursor cursor) {
        List<NoticeBean> list = new ArrayList<NoticeBean>();
        try {
            while (cursor.moveToNext()) {
                NoticeBean notice = parseNotice(cursor);
                notice.setIs_collected(db.isCollected(notice.getMsg_id()));
                list.add(notice);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Adds the notice, or updates the stored one with the same msg_id; a system message is added
     * to the system messages once.
     */
    public void saveNotice(NoticeBean notice) {
        ContentValues values = toValues(notice);
        // A system message goes to its own list, which the system message screen shows.
        if (notice.getMsg_type() == NoticeBean.MSG_TYPE_SYSTEM_MESSAGE) {
            // Only a new system message, one whose insert does not return -1, recounts the unread
            // total and broadcasts the notice as "data". A repeated msg_id changes nothing.
            if (db.insertSystemMessage(notice.getMsg_id(), values) != -1) {
                updateUnreadCount();
                Intent intent = new Intent("com.prirarix.whistle.action_system_message_receive_new");
                intent.putExtra("data", notice);
                broadcast(intent);
            }
            return;
        }
        // Updates first and inserts only when no row matched, so saving the same msg_id twice
        // keeps one row.
        if (db.updateNotice(notice.getMsg_id(), values) == 0) {
            db.insertNotice(values);
        }
        // A collected notice gets the current time as its collect time. A notice saved as not
        // collected leaves any existing collection in place.
        if (notice.isCollected()) {
            db.setCollected(notice.getMsg_id(), true, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * A received notice, else a sent one, or null when neither is stored.
     */
    public NoticeBean getNotice(String msgId) {
        // The received table is tried first; readNotices closes both cursors.
        List<NoticeBean> list = readNotices(db.queryNotice(msgId));
        if (list.isEmpty()) {
            list = readNotices(db.querySentNotice(msgId));
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public void markAsRead(String msgId) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Only the received notice table is touched. When no row matched, no broadcast is sent and
        // the unread count is left alone.
        if (db.updateNotice(msgId, values) > 0) {
            broadcast(new Intent("com.prirarix.whistle.notice_mark_read").putExtra("data", msgId));
            updateUnreadCount();
        }
    }

    public int getReadCount(String msgId) {
        Cursor cursor = db.queryNotice(msgId);
        try {
            // A match in the received table returns its count at once, and the sent table is not
            // checked.
            if (cursor.moveToNext()) {
                return (int) number(cursor, "read_count");
            }
        } finally {
            cursor.close();
        }
        cursor = db.querySentNotice(msgId);
        try {
            // A count from the sent table is raised to at least 0, so a stored -1 reads as 0. No
            // row in either table gives 0.
            return cursor.moveToNext() ? Math.max(0, (int) number(cursor, "read_count")) : 0;
        } finally {
            cursor.close();
        }
    }

    public void cancelCollect(String msgId) {
        db.setCollected(msgId, false, null);
        // Open screens learn the msg_id through the "data" extra.
        broadcast(new Intent("com.prirarix.whistle.notice_cancel_collect").putExtra("data", msgId));
    }

    /**
     * The user's own answer to a receipt: the option picked and the remark.
     */
    public void saveReceiptResult(String msgId, String checkedReceipt, String note) {
        ContentValues values = new ContentValues();
        // Setting receipt_state to 1 is what makes parseNotice copy checked_receipt and
        // receipt_note back onto the notice.
        values.put("receipt_state", 1);
        values.put("checked_receipt", checkedReceipt);
        values.put("receipt_note", note);
        db.updateNotice(msgId, values);
    }

    public void updateReceipt(String msgId, String receiptOpt, String receiptOptJson, String receiptOptInfo) {
        ContentValues values = new ContentValues();
        values.put("receipt_state", 1);
        values.put("checked_receipt", receiptOpt);
        // Unlike saveReceiptResult, this also replaces the stored option list in receipt_opt.
        values.put("receipt_opt", receiptOptJson);
        values.put("receipt_note", receiptOptInfo);
        db.updateNotice(msgId, values);
    }

    public void clearReceiptState(String msgId) {
        ContentValues values = new ContentValues();
        // With receipt_state 0, parseNotice skips the answer fields; the stored answer is also set
        // to null.
        values.put("receipt_state", 0);
        values.putNull("checked_receipt");
        values.putNull("receipt_note");
        db.updateNotice(msgId, values);
    }

    /**
     * Who has read (or answered) a sent notice, as last fetched; empty when never fetched.
     */
    public MsgReadState getReadState(String msgId) {
        // read_state holds one row per msg_id, with the whole state stored as JSON.
        Cursor cursor = db.database().query("read_state", null, "msg_id=?", new String[]{msgId}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                MsgReadState state = WhistleUtils.gson.fromJson(string(cursor, "state"), MsgReadState.class);
                if (state != null) {
                    return state;
                }
            }
        } finally {
            cursor.close();
        }
        // Never null: no row, or a row Gson reads as null, gives an empty MsgReadState.
        return new MsgReadState();
    }

    public void saveReadState(String msgId, MsgReadState state) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("state", WhistleUtils.gson.toJson(state));
        // CONFLICT_REPLACE replaces any row the insert would conflict with, so the latest fetched
        // state wins.
        db.database().insertWithOnConflict("read_state", null, values,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A recalled notice is no longer collected and no longer counts as unread.
     */
    public void onNoticeCanceled(String msgId) {
        // is_cancel itself is not written here; only the collection and the unread total change.
        db.setCollected(msgId, false, null);
        updateUnreadCount();
    }

    /**
     * Sets a message's read state; 2 means read.
     */
    public void updateMsgState(int msgId, int state) {
        ContentValues values = new ContentValues();
        // Only state 2 marks the message read: 2 gives is_read 1, and any other value gives 0.
        values.put("is_read", state == 2 ? 1 : 0);
        // The id is tried in both the notice and app_message tables, since either may hold it. A
        // table without that id is left unchanged.
        db.updateNotice(String.valueOf(msgId), values);
        db.updateAppMessage(String.valueOf(msgId), values);
        updateUnreadCount();
    }

    private int count(String sql) {
        Cursor cursor = db.database().rawQuery(sql, null);
        try {
            // Reads the first column of the first row, or 0 if the query returns no row.
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int getUnreadCount() {
        // Recalled notices and app messages are left out, system messages are counted without an
        // is_cancel filter, and my_send is not counted. Example: 2 unread notices, 1 app message
        // and 3 system messages give 6.
        return count("select count(*) from notice where is_read=0 and is_cancel=0")
                + count("select count(*) from app_message where is_read=0 and is_cancel=0")
                + count("select count(*) from system_message where is_read=0");
    }

    /**
     * Tells the screens the number of unread messages ("count" extra).
     */
    public void updateUnreadCount() {
        // The three counts run on the caller's thread before the broadcast is sent.
        broadcast(new Intent("com.prirarix.whistle.unread_count_changed").putExtra("count", getUnreadCount()));
    }

    /**
     * Received notices, newest first.
     */
    public void loadReceivedNotices(final int offset, final int count, final NoticeListCallback callback) {
        // count is the limit and offset the number of rows skipped, so offset 20 and count 20 give
        // rows 21 to 40.
        loadAsync("select * from notice where is_cancel=0 order by recv_time desc limit " + count + " offset " + offset,
                callback);
    }

    /**
     * Notices this user sent, newest first.
     */
    public void request(int offset, int count, NoticeListCallback callback) {
        // Ordered by real_send_time, which parseNotice also uses as the send time.
        loadAsync("select * from my_send where is_cancel=0 order by real_send_time desc limit " + count + " offset " + offset,
                callback);
    }

    /**
     * Collected notices, the latest collected first.
     */
    public void loadCollectedNotices(int offset, NoticeListCallback callback) {
        // The page size is fixed at 45. The inner join keeps only collected notices still present
        // in the notice table, ordered by when they were collected.
        loadAsync("select notice.* from notice join collection on notice.msg_id=collection.msg_id "
                + "order by collection.collect_time desc limit 45 offset " + offset, callback);
    }

    private void loadAsync(final String sql, final NoticeListCallback callback) {
        // The query runs on the worker and the list is posted to the main thread. callback is
        // called without a null check, so it must not be null.
        application.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<NoticeBean> list = readNotices(db.database().rawQuery(sql, null));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNoticesLoaded(list);
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- app messages

    public void loadMessages(final String appId, final int offset, final int count, final NoticeListCallback callback) {
        application.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                // Same worker-then-main pattern as loadAsync, with paging done by
                // queryAppMessages.
                final List<NoticeBean> list = readNotices(db.queryAppMessages(appId, offset, count));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNoticesLoaded(list);
                    }
                });
            }
        });
    }

    public void markReadMessage(String msgId) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Only when a row changed is the entry rebuilt, lowering its unread count, and the total
        // recounted.
        if (db.updateAppMessage(msgId, values) > 0) {
            refreshAppMessageEntry();
            updateUnreadCount();
        }
    }

    /**
     * The entry row that stands for all app messages, built from the newest one.
     */
    public static NoticeBean parseAppMessageEntry(Cursor cursor) {
        // The entry takes the id, title, content and receive time from the message and keeps the
        // full message in relatedAppMessage. The cursor must already be on the newest row.
        NoticeBean message = parseNotice(cursor);
        NoticeBean entry = new NoticeBean();
        entry.setMsg_id(message.getMsg_id());
        entry.setMsg_type(NoticeBean.MSG_TYPE_APP_MESSAGE_ENTRY);
        entry.setTitle(message.getTitle());
        entry.setMsg_content(message.getMsg_content());
        entry.setRecv_time(message.getRecv_time());
        NoticeBean.EntryEntity extra = new NoticeBean.EntryEntity();
        extra.relatedAppMessage = message;
        extra.entryType = NoticeBean.MSG_TYPE_APP_MESSAGE_ENTRY;
        entry.setExtraForEntry(extra);
        return entry;
    }

    public NoticeBean getAppMessageEntry() {
        return appMessageEntry;
    }

    public void updateAppMessageEntry(NoticeBean entry, boolean notify) {
        // Needs an entry whose extra is set, as parseAppMessageEntry makes it. The unread count is
        // taken fresh from app_message on each call.
        entry.getExtraForEntry().unreadCount = count("select count(*) from app_message where is_read=0 and is_cancel=0");
        appMessageEntry = entry;
        if (notify) {
            broadcast(new Intent("com.prirarix.whistle.notice_appmsg_entry_update"));
        }
    }

    /**
     * Rebuilds the entry from the newest app message, or drops it when none is left.
     */
    public void refreshAppMessageEntry() {
        Cursor cursor = db.queryAppMessages();
        try {
            // Only the first row is used, taken as the newest app message.
            if (cursor.moveToNext()) {
                updateAppMessageEntry(parseAppMessageEntry(cursor), true);
            } else {
                // With no app message left, the entry is dropped and screens get a delete
                // broadcast instead of an update.
                appMessageEntry = null;
                broadcast(new Intent("com.prirarix.whistle.notice_appmsg_entry_delete"));
            }
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- system messages

    public void loadSystemMessages(final int offset, final OnMessagesLoaded callback) {
        application.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                // Counted on the worker before the page is read; pages hold 20 rows, newest first.
                final int total = count("select count(*) from system_message");
                final List<NoticeBean> list = readNotices(db.database().rawQuery(
                        "select * from system_message order by recv_time desc limit 20 offset " + offset, null));
                for (NoticeBean message : list) {
                    // Rows from this table are marked as system messages whatever msg_type they
                    // were stored with.
                    message.setMsg_type(NoticeBean.MSG_TYPE_SYSTEM_MESSAGE);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(total, list);
                    }
                });
            }
        });
    }

    public void deleteSystemMessage(String msgId) {
        db.database().delete("system_message", "msg_id=?", new String[]{msgId});
    }

    public void clearSystemMessageUnread() {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // One bulk update, then one recount and one broadcast.
        db.database().update("system_message", values, "is_read=0", null);
        updateUnreadCount();
    }

    // ---------------------------------------------------------------- search

    /**
     * Finds the stored notices and app messages whose title or content holds the keyword. Items
     * are of type 3; noticeType is 0 for received, 1 for sent and 2 for app messages.
     */
    public void search(final String keyword, final Callback callback) {
        application.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<SearchItem> items = new ArrayList<SearchItem>();
                // With an empty or null keyword no query runs, but an empty list is still posted.
                if (!TextUtils.isEmpty(keyword)) {
                    // Example: "exam" becomes "%exam%", matched against the title or the content.
                    // A % or _ inside the keyword acts as a LIKE wildcard.
                    String like = "%" + keyword + "%";
                    String[] args = new String[]{like, like};
                    // Results are appended table by table: received, then sent, then app messages,
                    // each newest first. They are not merged by time.
                    addItems(items, db.database().rawQuery("select * from notice where is_cancel=0 and "
                            + "(title like ? or msg_content like ?) order by recv_time desc", args), keyword, 0);
                    addItems(items, db.database().rawQuery("select * from my_send where is_cancel=0 and "
                            + "(title like ? or msg_content like ?) order by real_send_time desc", args), keyword, 1);
                    addItems(items, db.database().rawQuery("select * from app_message where is_cancel=0 and "
                            + "(title like ? or msg_content like ?) order by recv_time desc", args), keyword, 2);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(items);
                    }
                });
            }
        });
    }

    public void searchNotices(String keyword, Callback callback) {
        // Runs the same search under another name.
        search(keyword, callback);
    }

    private void addItems(List<SearchItem> items, Cursor cursor, String keyword, int noticeType) {
        for (NoticeBean notice : readNotices(cursor)) {
            SearchItem item = new SearchItem();
            item.type = 3;
            item.noticeType = noticeType;
            item.id = notice.getMsg_id();
            // A null title falls back to the content; otherwise the text comes from
            // WhistleUtils.getNoticeTitle.
            item.text = notice.getTitle() == null ? notice.getMsg_content() : WhistleUtils.getNoticeTitle(notice);
            item.highlight = keyword;
            item.noticeContent = notice.getMsg_content();
            // Sent notices use their send time, which parseNotice reads from real_send_time; the
            // others use the receive time.
            item.time = noticeType == 1 ? notice.getSend_time() : notice.getRecv_time();
            if (notice.getApp_info() != null) {
                // Only rows whose table has an app_info column with a value carry appJson.
                item.appJson = WhistleUtils.gson.toJson(notice.getApp_info());
            }
            items.add(item);
        }
    }
}
