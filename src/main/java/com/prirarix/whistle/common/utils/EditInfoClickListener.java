/*
 * Holds the context and dialog it needs at click time; the dialog is dismissed before
 * UserInfoEditActivity is started from that context.
 */
package com.prirarix.whistle.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.module.myinfo.view.UserInfoEditActivity;

/**
 * On the user's own card: closes the card and opens the profile editor.
 */
final class EditInfoClickListener implements View.OnClickListener {
    private final Context context;
    private final Dialog dialog;

    EditInfoClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // No task flag is added, so the context must be able to start an activity in its own task,
        // as an Activity can.
        context.startActivity(new Intent(context, UserInfoEditActivity.class));
    }
}
