/*
 * Click handler that only finishes the scan activity, used to leave the screen when the camera
 * cannot be used.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.view.View;

/**
 * 无法使用相机的提示框确认后关闭扫码页
 */
final class PermissionDeniedListener implements View.OnClickListener {
    final QRDecodeActivity activity;

    PermissionDeniedListener(QRDecodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
