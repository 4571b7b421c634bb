/*
 * Lets the user pick an image from the album and decodes it on a background ImageDecodeThread,
 * after showing a loading panel and stopping the camera scan. A new DecodeActivityHandler is
 * stored on the activity and also set as the thread's resultHandler, so the decode result arrives
 * on the same handler the activity uses.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.view.View;

import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.module.qrcode.decode.ImageDecodeThread;
import com.prirarix.whistle.module.qrcode.utils.DecodeActivityHandler;

/**
 * 从相册选一张图片识别其中的二维码，识别结果交给DecodeActivityHandler
 */
final class AlbumSelectListener implements View.OnClickListener {
    final QRDecodeActivity activity;

    AlbumSelectListener(QRDecodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.application.albumManager.pickImage(activity, new AlbumManager.SinglePickCallback() {
            @Override
            public void onImagePicked(String path) {
                activity.showLoadingPanel("正在识别二维码...", false);
                // 识别期间停止相机预览，识别结束后由R.id.restart_camera重新开始
                activity.stopScanning();
                activity.handler = new DecodeActivityHandler(activity);
                ImageDecodeThread thread = new ImageDecodeThread(path);
                // Set before start so the thread already has its target when it posts the result.
                thread.resultHandler = activity.handler;
                thread.start();
            }
        });
    }
}
