/*
 * Fetches an image into a local file through FileDownloader and relays progress, success and
 * failure to an ImageDownloadListener. Each relayed event is posted to the main thread through one
 * shared Handler. With caching on, an existing file skips the download. onSuccess and onFailure
 * forward to onComplete and onFailed, so a subclass may override either name.
 */
package com.prirarix.whistle.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Downloads an image to a local file; the listener is called on the main thread.
 */
public final class ImageFileLoader {

    /**
     * Override what you need; onComplete and onFailed are also told of a success and a failure.
     */
    public abstract static class ImageDownloadListener {
        public void onStart(String url, String localFile) {
        }

        public void onProgress(int progress) {
        }

        /**
         * Overriding this without calling super means onComplete is never called.
         */
        public void onSuccess(String localFile) {
            onComplete(localFile);
        }

        public void onComplete(String localFile) {
        }

        public void onFailure(String cause) {
            onFailed(cause);
        }

        public void onFailed(String cause) {
        }
    }

    /**
     * Bound to the main looper, so posted events run on the UI thread whichever thread
     * FileDownloader reports from.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ImageFileLoader() {
    }

    public static void download(String url, String localFile, ImageDownloadListener listener) {
        download(url, localFile, listener, false);
    }

    /**
     * With useCache set, an image already saved at localFile is not downloaded again.
     */
    public static void download(String url, final String localFile, final ImageDownloadListener listener, boolean useCache) {
        // onStart, and the cache-hit onSuccess below, run synchronously on the caller's thread,
        // not through HANDLER.
        listener.onStart(url, localFile);
        // Only the file's existence is checked, so a file of any content at that path counts as
        // cached.
        if (useCache && new File(localFile).exists()) {
            listener.onSuccess(localFile);
            return;
        }
        FileDownloader.download(url, localFile, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(final int progress) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }

            @Override
            public void onSuccess(final String filePath) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(filePath);
                    }
                });
            }

            @Override
            public void onFailure(final String error) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(error);
                    }
                });
            }
        }, false);
    }

    /**
     * Behaves exactly like download with the cache flag.
     */
    public static void load(String url, String localFile, ImageDownloadListener listener, boolean useCache) {
        download(url, localFile, listener, useCache);
    }
}
