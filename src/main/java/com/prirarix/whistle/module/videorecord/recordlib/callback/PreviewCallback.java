/*
 * Receives camera and audio failures from RecordManager and the capture button.
 */
package com.prirarix.whistle.module.videorecord.recordlib.callback;

/**
 * 相机或录音机无法使用时的回调
 */
public interface PreviewCallback {

    void onCameraError();

    void onAudioPermissionError();
}
