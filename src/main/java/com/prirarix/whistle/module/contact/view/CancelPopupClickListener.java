/*
 * Cancel in the delete confirmation: it only dismisses the popup it was built with, leaving the
 * group and the page as they were.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 删除确认中的取消：关闭确认菜单
 */
final class CancelPopupClickListener implements View.OnClickListener {
    final CustomOrgDetailActivity activity;
    private final PopupWindow window;

    CancelPopupClickListener(CustomOrgDetailActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
    }
}
