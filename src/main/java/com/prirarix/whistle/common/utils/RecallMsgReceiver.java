package com.prirarix.whistle.common.utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.DataManager;

/**
 * Handles a recall push. msg_type "1" is a notice and "2" is an app message. Any other type is
 * only logged.
 */
public class RecallMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String msgType = intent.getStringExtra("msg_type");
        String msgId = intent.getStringExtra("msg_id");
        WhistleApplication mWhistleApplication = WhistleApplication.getInstance();
        if ("1".equals(msgType)) {//通知
            // 先更新
            Cursor cursor = null;
            try {
                cursor = mWhistleApplication.dataManager.db.queryNotice(msgId);
                // If no row exists yet, a placeholder is inserted already cancelled and read. A
                // later arrival of the same msg_id then finds it cancelled.
                if (cursor.moveToNext()) {
                    // Rows whose msg_type is 10086 are skipped here, but the notice-info update
                    // and the broadcasts below still run.
                    boolean isOpening = cursor.getInt(cursor.getColumnIndex("msg_type")) == 10086;
                    if (!isOpening) {
                        // 再次判断是否已处于取消状态
                        boolean isCancel = cursor.getInt(cursor.getColumnIndex("is_cancel")) == 1;
                        if (!isCancel) {
                            boolean isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
                            ContentValues values = new ContentValues();
                            values.put("is_cancel", 1);  //以取消
                            values.put("is_read", 1);    //应该标记为已读.
                            mWhistleApplication.dataManager.db.updateNotice(msgId, values);
                            // The read event and unread recount fire only when the notice was
                            // unread before cancelling. This avoids decrementing the count twice.
                            if (!isRead) {
                                BroadcastHelper.post("com.prirarix.whistle.notice_mark_read", msgId);
                                mWhistleApplication.dataManager.updateUnreadCount();
                            }
                        }
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("msg_id", msgId);
                    values.put("is_cancel", 1);  //以取消
                    values.put("is_read", 1);    //应该标记为已读.
                    mWhistleApplication.dataManager.db.insertNotice(values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Runs even if the lookup above threw, so listeners and the status bar always see the
            // cancel.
            ContentValues cancelValues = new ContentValues();
            cancelValues.put("is_cancel", 1);
            mWhistleApplication.dataManager.db.updateNoticeInfo(msgId, cancelValues);
            mWhistleApplication.dataManager.onNoticeCanceled(msgId);
            Bundle bundle = new Bundle();
            bundle.putString("msg_id", msgId);
            BroadcastHelper.post("com.prirarix.whistle.action_notice_is_canceled", bundle);

            //撤销消息通知中心 状态栏通知
            Intent cancelIntent = new Intent();
            cancelIntent.putExtra("msg_id", msgId);
            cancelIntent.setAction("com.prirarix.whistle.cancel_notification");
            mWhistleApplication.sendBroadcast(cancelIntent);
        } else if ("2".equals(msgType)) {//应用消息
            DataManager dataManager = mWhistleApplication.dataManager;
            boolean isLastMsg = false;
            boolean isNotRead = false;
            Cursor cursor = null;
            try {
                // Read before the update below, while the recalled row is still in the list.
                // isLastMsg and isNotRead describe the state before the cancel.
                cursor = dataManager.db.queryAppMessages();
                isLastMsg = cursor.getCount() == 1;
                // isNotRead really means the recalled message is the newest one in the list,
                // whatever its read flag.
                isNotRead = cursor.moveToNext() && cursor.getString(cursor.getColumnIndex("msg_id")).equals(msgId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Cursor cursor2 = null;
            boolean isCancel = false;
            boolean isRead = false;
            try {
                cursor2 = dataManager.db.queryAppMessage(msgId);
                if (cursor2.moveToNext()) {
                    isCancel = cursor2.getInt(cursor2.getColumnIndex("is_cancel")) == 1;
                    if (!isCancel) {
                        isRead = cursor2.getInt(cursor2.getColumnIndex("is_read")) == 1;
                        ContentValues values = new ContentValues();
                        values.put("is_cancel", 1);  //以取消
                        values.put("is_read", 1);    //应该标记为已读.
                        dataManager.db.updateAppMessage(msgId, values);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("msg_id", msgId);
                    values.put("is_cancel", 1);  //以取消
                    values.put("is_read", 1);    //应该标记为已读.
                    dataManager.db.insertAppMessage(values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor2 != null) {
                    cursor2.close();
                }
            }

            // 已处于取消状态时只发送撤销广播
            if (!isCancel) {
                if (isLastMsg) {//是最后一条应用消息广播就更新消息数量和消息内容显示
                    dataManager.refreshAppMessageEntry();
                } else {
                    if (isNotRead) {//最新一条消息被撤回就更新消息内容显示
                        Cursor appMessageCursor = null;
                        try {
                            // Queried again after the update so the entry shows the message now at
                            // the top.
                            appMessageCursor = dataManager.db.queryAppMessages();
                            if (appMessageCursor.moveToNext()) {
                                dataManager.updateAppMessageEntry(DataManager.parseAppMessageEntry(appMessageCursor), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e(DataManager.TAG, "updateAppMessageEntry error : " + e.getMessage());
                        } finally {
                            if (appMessageCursor != null) {
                                appMessageCursor.close();
                            }
                        }
                        BroadcastHelper.post("com.prirarix.whistle.notice_appmsg_entry_update", dataManager.getAppMessageEntry());
                    } else {
                        if (!isRead) {
                            BroadcastHelper.post("com.prirarix.whistle.notice_appmsg_entry_update", dataManager.getAppMessageEntry());
                        }
                    }
                }

                if (isRead || isNotRead) {//已读数量需要更新
                    mWhistleApplication.dataManager.updateUnreadCount();
                }
            }
            BroadcastHelper.post("com.prirarix.whistle.action_app_msg_is_canceled", msgId);

            //撤销应用消息通知中心 状态栏通知
            Intent cancelIntent = new Intent();
            cancelIntent.putExtra("msg_id", msgId);
            cancelIntent.setAction("com.prirarix.whistle.cancel_notification");
            mWhistleApplication.sendBroadcast(cancelIntent);
        }
        LogUtils.d("recallMessage", "recall message : msg id --> " + msgId + "  msg type --> " + msgType);
    }

}
