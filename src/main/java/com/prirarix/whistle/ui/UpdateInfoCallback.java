/*
 * Handles the HTTP reply to saving an edited text field of ContentInputActivity. The loading
 * dialog is closed first. Success returns the text to the caller and finishes the screen; failure
 * shows a toast.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * The server's answer to a profile field change: on success the new text goes back to the caller
 * as "TextContent"; otherwise the screen stays open with the server's message.
 */
final class UpdateInfoCallback extends ResponseCallback {
    final ContentInputActivity activity;
    /**
     * The text that was sent; it becomes newContent and the result only once the server accepts
     * it.
     */
    final String content;

    UpdateInfoCallback(ContentInputActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void onResult(HttpTask task) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        // A result that is not a DataObject, including null, is treated as a failure.
        DataObject response = task.result instanceof DataObject ? (DataObject) task.result : null;
        if (response != null && response.isOk()) {
            activity.newContent = content;
            Intent data = new Intent();
            // The launching intent's extras are copied into the reply, so the caller gets back
            // everything it sent, plus TextContent.
            data.putExtras(activity.getIntent());
            data.putExtra("TextContent", content);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            String msg = response == null ? null : response.getMsg();
            // With no server message, a fixed fallback text is shown instead; 0 is passed as the
            // toast duration.
            CustomToast.makeText(activity, TextUtils.isEmpty(msg) ? "修改失败" : msg, 0).show();
        }
    }
}
