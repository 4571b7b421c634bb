/*
 * Confirm button on SelectUserActivity; all of the handling happens in the static submitSelection.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * 确定按钮：按进入的源处理当前选择
 */
final class OkClickListener implements View.OnClickListener {
    final SelectUserActivity activity;

    OkClickListener(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SelectUserActivity.submitSelection(activity);
    }
}
