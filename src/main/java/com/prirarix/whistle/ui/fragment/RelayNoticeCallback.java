/*
 * Closes the relay progress dialog when the fragment holds one, then shows a success or failure
 * toast. Success needs task.result to be a DataObject whose isOk is true; any other result, null
 * included, counts as failure.
 */
package com.prirarix.whistle.ui.fragment;

import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * The server's answer to relaying a collected notice.
 */
final class RelayNoticeCallback extends ResponseCallback {
    final MyCollectedNoticeFragment fragment;

    RelayNoticeCallback(MyCollectedNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(HttpTask task) {
        if (fragment.dialog != null) {
            fragment.dialog.dismiss();
        }
        boolean ok = task.result instanceof DataObject && ((DataObject) task.result).isOk();
        ToastUtils.makeText(fragment.context, ok ? R.string.notice_relay_sucess : R.string.notice_relay_failed, 0).show();
    }
}
