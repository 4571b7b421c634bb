/*
 * Receives the capture button's results: a rotated photo, or a kept clip's path with its
 * thumbnail.
 */
package com.prirarix.whistle.module.videorecord.recordlib.callback;

import android.graphics.Bitmap;

/**
 * 拍照或录像完成的回调
 */
public interface RecordCallback {

    void onPictureTaken(Bitmap bitmap);

    /**
     * @param url    视频文件路径
     * @param bitmap 视频首帧
     */
    void onVideoRecorded(String url, Bitmap bitmap);
}
