/*
 * Fetches a URL into a file in two ways that share save, the stream-to-file copy. download runs a
 * DownloadTask on a new thread that uses HttpURLConnection and calls the listener on that thread.
 * DownloadCallback is handed to an OkHttp call and wraps the listener so every report is posted to
 * the main thread. save reports whole-percent progress, stops when its task's cancel flag is set,
 * and deletes the file when reading or writing fails.
 */
package com.prirarix.whistle.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file to a local path on a background thread, reporting progress in percent.
 */
public final class FileDownloader {

    /**
     * onProgress receives whole percents from 0 to 100, and only when the length is known; a
     * cancelled DownloadTask reports neither success nor failure.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess(String filePath);

        void onFailure(String error);
    }

    private FileDownloader() {
    }

    /**
     * Starts the download. With skipIfExists set, an existing file counts as downloaded.
     */
    public static DownloadTask download(String url, String filePath, DownloadListener listener, boolean skipIfExists) {
        DownloadTask task = new DownloadTask(url, filePath, listener);
        // This shortcut calls onSuccess synchronously on the caller's thread before returning, and
        // the returned task never runs, so cancelling it has no effect.
        if (skipIfExists && new File(filePath).exists()) {
            listener.onSuccess(filePath);
            return task;
        }
        // The new thread runs run(), so listener calls on this path arrive off the main thread.
        new Thread(task, "file-download").start();
        return task;
    }

    /**
     * Copies the stream into the file, reporting progress against the total length (-1 if
     * unknown); returns false when cancelled.
     */
    static boolean save(InputStream in, long total, File file, DownloadListener listener, DownloadTask task) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The flag is checked after each read and before the write, so a cancel takes
                // effect within one more buffer; the partial file stays, and run deletes it.
                if (task != null && task.cancelled) {
                    return false;
                }
                out.write(buffer, 0, read);
                done += read;
                // Reports happen only for a known positive length and only when the whole percent
                // changes. If every read fills the 8192-byte buffer, a 1,000,000-byte file takes
                // 123 reads but gives 101 reports (0 to 100). done is a long, so done * 100 cannot
                // overflow for large files.
                if (total > 0) {
                    int progress = (int) (done * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            // Both streams are closed on every exit, including the cancelled return, so callers
            // never close the input stream themselves.
            out.close();
            in.close();
        }
    }

    public static final class DownloadTask implements Runnable {
        final String url;
        final String filePath;
        final DownloadListener listener;
        /**
         * Volatile because cancel() is called from a different thread than the one running save.
         */
        volatile boolean cancelled;

        DownloadTask(String url, String filePath, DownloadListener listener) {
            this.url = url;
            this.filePath = filePath;
            this.listener = listener;
        }

        public void cancel() {
            cancelled = true;
        }

        public static boolean deleteFile(String path) {
            return path != null && new File(path).delete();
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() / 100 != 2) {
                    listener.onFailure("HTTP " + connection.getResponseCode());
                    return;
                }
                // getContentLength returns -1 when the server sends no length, which turns off
                // progress reports in save.
                if (save(connection.getInputStream(), connection.getContentLength(), new File(filePath), listener, this)) {
                    listener.onSuccess(filePath);
                } else {
                    // A false result means the task was cancelled: the partial file is removed and
                    // the listener hears nothing.
                    deleteFile(filePath);
                }
            } catch (Exception e) {
                // Every exception ends here, including one thrown by onSuccess; String.valueOf
                // turns a null message into "null".
                listener.onFailure(String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * OkHttp callback that saves the response body to the file and reports to the listener on
     * the main thread.
     */
    public static final class DownloadCallback implements Callback {
        private final DownloadListener listener;
        private final String filePath;
        /**
         * A Handler on the main looper, so the wrapping listener delivers callbacks on the UI
         * thread whichever OkHttp thread delivers the response.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public DownloadCallback(final DownloadListener listener, String filePath) {
            this.filePath = filePath;
            this.listener = new DownloadListener() {
                @Override
                public void onProgress(final int progress) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }

                @Override
                public void onSuccess(final String path) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(path);
                        }
                    });
                }

                @Override
                public void onFailure(final String error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(error);
                        }
                    });
                }
            };
        }

        @Override
        public void onFailure(Call call, IOException e) {
            listener.onFailure(String.valueOf(e.getMessage()));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            // A non-2xx response or a missing body fails with the status code, and nothing is
            // written.
            if (!response.isSuccessful() || body == null) {
                listener.onFailure("HTTP " + response.code());
                return;
            }
            try {
                // No task is passed, so this copy cannot be cancelled, and save then returns true
                // unless it throws.
                save(body.byteStream(), body.contentLength(), new File(filePath), listener, null);
            } catch (IOException e) {
                listener.onFailure(String.valueOf(e.getMessage()));
                return;
            }
            listener.onSuccess(filePath);
        }
    }
}
