/*
 * Handles taps on the right view of the custom group detail title bar by asking that activity to
 * show its more-options popup.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * 右上“更多”按钮：显示更多菜单
 */
final class RightViewClickListener implements View.OnClickListener {
    final CustomOrgDetailActivity activity;

    RightViewClickListener(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showMorePopup();
    }
}
