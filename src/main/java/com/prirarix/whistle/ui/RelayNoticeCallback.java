/*
 * Closes the relay dialog and shows a success or failure toast based on the server's answer.
 */
package com.prirarix.whistle.ui;

import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * The server's answer to relaying a collected notice.
 */
final class RelayNoticeCallback extends ResponseCallback {
    final CollectedNoticesActivity activity;

    RelayNoticeCallback(CollectedNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(HttpTask task) {
        // The dialog is dismissed whatever the outcome, before the result is checked.
        if (activity.relayDialog != null) {
            activity.relayDialog.dismiss();
        }
        // Success needs a DataObject that reports ok; a null or any other result counts as
        // failure.
        boolean ok = task.result instanceof DataObject && ((DataObject) task.result).isOk();
        ToastUtils.makeText(activity, ok ? R.string.notice_relay_sucess : R.string.notice_relay_failed, 0).show();
    }
}
