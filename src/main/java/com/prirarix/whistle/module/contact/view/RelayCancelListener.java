/*
 * Cancel button of the relay confirmation dialog. It only dismisses the activity's dialog and
 * leaves the current selection as it was.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * 取消转发：关闭确认框，继续选择
 */
final class RelayCancelListener implements View.OnClickListener {
    final SelectUserActivity activity;

    RelayCancelListener(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
