/*
 * Marks every stored app message cancelled, then rebuilds what depends on them in order. First the
 * manager's subscription entry and unread count, then the fragment's entry, time bars and adapter.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.prirarix.whistle.common.manager.DataManager;

/**
 * Confirmed "delete all": every app message is taken out of the lists (as a recalled one is), the
 * subscription entry goes and the unread count follows.
 */
final class DeleteAllAppMsgListener implements View.OnClickListener {
    final MyReceivedNoticeFragment fragment;

    DeleteAllAppMsgListener(MyReceivedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DataManager manager = fragment.parent.appMessageManager;
        Cursor cursor = manager.db.queryAppMessages();
        try {
            // The column index is looked up once. Each row's msg_id keys its own update with
            // is_cancel set to 1, so rows are flagged, not deleted.
            int column = cursor.getColumnIndex("msg_id");
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("is_cancel", 1);
                manager.db.updateAppMessage(cursor.getString(column), values);
            }
        } finally {
            // Closed even if an update throws.
            cursor.close();
        }
        manager.refreshAppMessageEntry();
        manager.updateUnreadCount();
        fragment.removeAppEntry();
        fragment.rebuildTimeBars();
        fragment.adapter.notifyDataSetChanged();
    }
}
