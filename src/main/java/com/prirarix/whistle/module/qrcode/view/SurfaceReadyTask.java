/*
 * Runnable that holds a SurfaceHolder and, when run, passes it to the activity's initCamera2 so
 * the camera is opened against that surface.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.view.SurfaceHolder;

/**
 * 预览画面创建后打开相机
 */
final class SurfaceReadyTask implements Runnable {
    final QRDecodeActivity activity;
    final SurfaceHolder holder;

    SurfaceReadyTask(QRDecodeActivity activity, SurfaceHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void run() {
        activity.initCamera2(holder);
    }
}
