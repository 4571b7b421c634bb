/*
 * Sits between an HTTP task and a caller's callback: when a read-state reply is OK and carries a
 * reader list, the list's size is written as read_count into the local notice row for msgId. The
 * same task is then handed on to the wrapped listener.
 */
package com.prirarix.whistle.http;

import android.content.ContentValues;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * Stores the number of readers that a read-state reply lists as the notice's read_count, then
 * passes the task on.
 */
public final class ReadStateCallback extends ResponseCallback {
    final HttpManager manager;
    final String msgId;
    final ResponseCallback listener;

    public ReadStateCallback(HttpManager manager, String msgId, ResponseCallback listener) {
        this.manager = manager;
        this.msgId = msgId;
        this.listener = listener;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        // The instanceof test also skips the write when the data is null or of another type, so
        // the cast below cannot fail.
        if (dataObject != null && dataObject.isOk() && dataObject.getData() instanceof MsgReadState) {
            MsgReadState state = (MsgReadState) dataObject.getData();
            if (state.getUser_list() != null) {
                ContentValues values = new ContentValues();
                values.put("read_count", state.getUser_list().size());
                WhistleApplication.getInstance().dataManager.noticeDb.updateNotice(msgId, values);
            }
        }
        // Forwarding happens whether or not the write ran, so the listener also sees failed or
        // empty replies; a null listener just ends the chain here.
        if (listener != null) {
            listener.onResult(task);
        }
    }
}
