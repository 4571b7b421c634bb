/*
 * Handles one read-state request per row. It writes the reader count into that row's map and
 * redraws the list.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.util.Map;

/**
 * The server's read state of one listed notice: its row shows how many have read it.
 */
final class ReadCountListener extends ResponseCallback {
    final CollectedNoticesActivity activity;
    final Map item;

    ReadCountListener(CollectedNoticesActivity activity, Map item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onResult(HttpTask task) {
        // A failed answer or one that is not a DataObject leaves the row unchanged.
        if (!(task.result instanceof DataObject) || !((DataObject) task.result).isOk()) {
            return;
        }
        Object data = ((DataObject) task.result).getData();
        if (data instanceof MsgReadState && ((MsgReadState) data).getUser_list() != null) {
            int count = ((MsgReadState) data).getUser_list().size();
            // The count is written into the row map itself, so the next bind shows it. For
            // example, 5 readers store "5", while 0 readers store null, which NoticeViewBinder
            // hides.
            item.put(activity.keys[3], count == 0 ? null : Integer.toString(count));
            // The adapter may not exist yet when the answer arrives.
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
