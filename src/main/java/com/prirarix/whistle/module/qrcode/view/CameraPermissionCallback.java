/*
 * Permission callback for the scan screen: once camera access is granted, it marks the activity
 * active and starts scanning.
 */
package com.prirarix.whistle.module.qrcode.view;

import com.prirarix.baselib.permission.PermissionActivity;

/**
 * 获得相机权限后激活扫码并开始预览
 */
final class CameraPermissionCallback extends PermissionActivity.PermissionCallback {
    final QRDecodeActivity activity;

    CameraPermissionCallback(QRDecodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        // Set first so the activity is already marked active when scanning starts.
        activity.active = true;
        activity.startScanning();
    }
}
