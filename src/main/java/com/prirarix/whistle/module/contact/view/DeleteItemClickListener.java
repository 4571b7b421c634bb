/*
 * A click on the delete cell switches CustomOrgDetailActivity into edit mode through
 * enterEditMode.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * “删除”格：进入编辑模式，选择要移除的成员
 */
final class DeleteItemClickListener implements View.OnClickListener {
    final CustomOrgDetailActivity activity;

    DeleteItemClickListener(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.enterEditMode();
    }
}
