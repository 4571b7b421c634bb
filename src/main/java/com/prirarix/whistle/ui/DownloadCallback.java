/*
 * Receives download events from the chat SDK and moves each one onto the UI thread with
 * runOnUiThread. Success renames the temp file to activity.localPath, then decodes it at about
 * screen size, caches and shows the bitmap, and reveals the save button. Failure deletes the temp
 * file. Both paths dismiss the progress dialog before checking isFinishing.
 */
package com.prirarix.whistle.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hyphenate.EMCallBack;
import com.hyphenate.easeui.model.EaseImageCache;
import com.prirarix.whistle.R;

import java.io.File;

/**
 * Download of the big image into a temp file: shows the progress, then moves the file to its
 * final path and shows it; a failure shows the default image.
 */
final class DownloadCallback implements EMCallBack {
    final EaseShowBigImageActivity activity;
    final String tempPath;

    DownloadCallback(EaseShowBigImageActivity activity, String tempPath) {
        this.activity = activity;
        this.tempPath = tempPath;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File target = new File(activity.localPath);
                new File(tempPath).renameTo(target);
                // The dialog is dismissed before the finishing check so that it is closed even
                // when the activity is on its way out.
                activity.progressDialog.dismiss();
                if (activity.isFinishing()) {
                    return;
                }
                // Decoding uses the final path, so it must come after the rename; a null bitmap
                // falls back to the default image.
                activity.bitmap = decode(target.getPath(), activity.screenSize.x, activity.screenSize.y);
                if (activity.bitmap == null) {
                    activity.photoView.setImageResource(activity.defaultImageRes);
                } else {
                    // The cache key is the same final path string the decode used.
                    EaseImageCache.getInstance().put(target.getPath(), activity.bitmap);
                    activity.photoView.setImageBitmap(activity.bitmap);
                    activity.showSaveButton();
                }
            }
        });
    }

    @Override
    public void onError(int code, String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new File(tempPath).delete();
                activity.progressDialog.dismiss();
                if (!activity.isFinishing()) {
                    activity.photoView.setImageResource(activity.defaultImageRes);
                }
            }
        });
    }

    @Override
    public void onProgress(final int progress, String status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The percentage is appended to the localized prefix; for example, 42 gives the
                // prefix followed by "42%".
                activity.progressDialog.setMessage(
                        activity.getString(R.string.Download_the_pictures) + progress + "%");
            }
        });
    }

    /** Decodes the file scaled down to about the given size. */
    static Bitmap decode(String path, int width, int height) {
        // The first pass sets inJustDecodeBounds, so only the dimensions are read into options and
        // no pixels are allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more would still reach the target. For example, a
        // 4000x3000 image on a 1080x1920 screen: 4000/2 is 2000, at least 1080, so sample becomes
        // 2. Then 4000/4 is 1000 and 3000/4 is 750, both below target, so it stops at 2 and
        // decodes about 2000x1500.
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
