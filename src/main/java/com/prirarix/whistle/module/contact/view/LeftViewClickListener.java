/*
 * Top-left button on CustomOrgDetailActivity.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * 左上按钮：编辑模式下取消编辑，否则返回
 */
final class LeftViewClickListener implements View.OnClickListener {
    final CustomOrgDetailActivity activity;

    LeftViewClickListener(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Delegates to onBackPressed, so any back handling the activity overrides also applies to
        // this button.
        activity.onBackPressed();
    }
}
