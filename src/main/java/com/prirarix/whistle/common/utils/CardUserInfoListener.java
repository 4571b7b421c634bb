/*
 * HTTP callback for a personal card whose user details were requested while the card was open. It
 * holds the dialog and its view so the reply can be drawn into them.
 */
package com.prirarix.whistle.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * Refills an open personal card with the user data the server sends back, and caches that user.
 */
final class CardUserInfoListener extends ResponseCallback {
    private final Context context;
    private final AlertDialog dialog;
    private final View view;

    CardUserInfoListener(Context context, AlertDialog dialog, View view) {
        this.context = context;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        // A null, failed or late reply is dropped; the isShowing check keeps a card that was
        // already closed from being refilled.
        if (dataObject != null && dataObject.isOk() && dialog.isShowing()) {
            UserBean user = ((UserLoginResult) dataObject.getData()).getMy_info();
            if (user != null) {
                // The user is saved before the card is filled, so the cache and the card show the
                // same data.
                WhistleUtils.saveUser(user);
                WhistleUtils.fillPersonalCard(context, user, dialog, view);
            }
        }
    }
}
