/*
 * Completes a logout once the server request returns, whatever its outcome. onResult hides the
 * progress dialog, logs out of the chat client, clears the app's login data and reports the shared
 * BridgeResult to the caller, in that order.
 */
package com.prirarix.whistle.app;

import android.app.Activity;
import android.app.Dialog;

import com.hyphenate.chat.EMClient;
import com.prirarix.whistle.app.manager.BizBridgeCallback;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * Finishes a logout once the server has dropped the device token: the user and the chat session
 * are cleared and the caller is told.
 */
public final class LogoutCallback extends ResponseCallback {
    private final WhistleApplication application;
    private final Dialog progressDialog;
    private final BizBridgeCallback.ResultCallback resultCallback;
    private final Activity activity;

    public LogoutCallback(WhistleApplication application, Dialog progressDialog,
            BizBridgeCallback.ResultCallback resultCallback, Activity activity) {
        this.application = application;
        this.progressDialog = progressDialog;
        this.resultCallback = resultCallback;
        this.activity = activity;
    }

    @Override
    public void onResult(HttpTask task) {
        // The dialog is not dismissed if its activity is finishing; the remaining steps still run.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
        }
        // Because the callback is null, the chat logout's own outcome is neither awaited nor
        // checked before login data is cleared.
        EMClient.getInstance().logout(true, null);
        application.clearLoginData();
        resultCallback.onResult(BizBridgeCallback.BridgeResult.getInstance());
    }
}
