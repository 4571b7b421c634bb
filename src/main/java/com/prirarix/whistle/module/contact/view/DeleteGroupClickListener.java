/*
 * Menu item that replaces the more menu with the delete confirmation.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 更多菜单中的“删除该组”：关闭菜单，显示删除确认
 */
final class DeleteGroupClickListener implements View.OnClickListener {
    final CustomOrgDetailActivity activity;
    private final PopupWindow window;

    DeleteGroupClickListener(CustomOrgDetailActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed before the confirmation is shown, so the two popups never appear
        // together.
        window.dismiss();
        activity.showDeleteConfirmPopup();
    }
}
