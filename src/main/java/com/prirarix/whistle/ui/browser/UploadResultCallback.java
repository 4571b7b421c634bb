/*
 * Listens for the end of an upload for UploadImageCommand. It first stops the progress bar that
 * UploadStartCallback started, then sends the result JSON or the failure message to the page.
 */
package com.prirarix.whistle.ui.browser;

import android.view.View;
import android.widget.ProgressBar;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.utils.ImageUploader;

import org.json.JSONObject;

/**
 * The upload is over: the page gets the uploaded file's uri as "serverId", or the failure. With
 * progress tips on, the outcome is also shown as a toast.
 */
final class UploadResultCallback implements ImageUploader.ResultListener {
    final UploadImageCommand command;
    /**
     * Decides only whether toasts appear; the result is sent to the page either way.
     */
    final boolean showTips;
    final ProgressBar progressBar;

    UploadResultCallback(UploadImageCommand command, boolean showTips, ProgressBar progressBar) {
        this.command = command;
        this.showTips = showTips;
        this.progressBar = progressBar;
    }

    @Override
    public void onUploadSuccess(String uri, String url) {
        hideProgress();
        if (showTips) {
            ToastUtils.makeText("上传成功", 0).show();
        }
        JSONObject result = new JSONObject();
        JsonUtils.put(result, "serverId", uri);
        command.sendSucceedResult(result);
    }

    @Override
    public void onUploadFailure(String message) {
        hideProgress();
        if (showTips) {
            // The failure message is both the toast text and the error sent to the page.
            ToastUtils.makeText(message, 0).show();
        }
        command.sendFailedResult(message);
    }

    /**
     * Undoes UploadStartCallback on both success and failure: indeterminate mode off, bar hidden.
     */
    private void hideProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
    }
}
