/*
 * Callbacks a recorder fires for elapsed time, progress, a finished capture with its bitmap and
 * path, and preview touches, which return a boolean.
 */
package com.prirarix.whistle.module.videorecord.recordlib.listener;

import android.graphics.Bitmap;

public interface RecordListener {

    void onTimeChanged(int time);

    void onRecordSuccess(Bitmap bitmap, String path);

    boolean onPreviewTouch(float rawX, float rawY);

    void onProgress(int time);

}
