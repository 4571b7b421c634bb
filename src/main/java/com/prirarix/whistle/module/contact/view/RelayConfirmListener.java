/*
 * Confirm button of the relay dialog. It dismisses the activity's dialog first, then hands the
 * selection back through returnSelection.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * 确认转发：把选择返回给通知详情，由它发送转发
 */
final class RelayConfirmListener implements View.OnClickListener {
    final SelectUserActivity activity;

    RelayConfirmListener(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.returnSelection();
    }
}
