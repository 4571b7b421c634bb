package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.prirarix.whistle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Files of notices and downloads: icons, sizes, opening and sharing, saving.
 */
public final class FileUtils {
    /**
     * Shared by downloadFile and getRemoteFileLength, so their callbacks run on the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private FileUtils() {
    }

    public static String formatFileSize(long size) {
        return WhistleUtils.formatFileSize(size);
    }

    public static String formatSize(long size) {
        return WhistleUtils.formatFileSize(size);
    }

    private static boolean isImage(String type) {
        // A null type becomes an empty string, which matches nothing and gets the generic file
        // icon; since matching lowercases and uses contains, both "image/png" and "PNG" count as
        // images.
        String t = type == null ? "" : type.toLowerCase(Locale.getDefault());
        return t.contains("jpg") || t.contains("jpeg") || t.contains("png") || t.contains("gif") || t.contains("bmp")
                || t.startsWith("image");
    }

    /**
     * The icon of an attachment by its type (suffix or mime type).
     */
    public static int getFileIconRes(String type) {
        return isImage(type) ? R.drawable.talk_default_pic : R.drawable.notice_publish_attachment_file_not_null;
    }

    public static int getFileIcon(String type) {
        return getFileIconRes(type);
    }

    private static String mimeType(File file) {
        String name = file.getName();
        String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.getDefault()) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return mime == null ? "*/*" : mime;
    }

    /**
     * Opens the file with an app that can show it.
     */
    public static void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType(file));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles the type, a toast is shown and ActivityNotFoundException does not
        // escape.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try {
            activity.startActivity(Intent.createChooser(intent, file.getName()));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以分享此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the bitmap as a JPEG in the images directory; returns its path, or null on failure.
     */
    public static String saveBitmap(String name, Bitmap bitmap) {
        // The current time in ms is appended so repeated saves under the same name do not
        // overwrite each other; for example, name "card" gives card_<millis>.jpg.
        File file = new File(WhistleUtils.getImagesDir(), name + "_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality is 90 of 100; only an IOException from opening or closing the stream leads
            // to null, and the path is returned whatever compress reports.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.logThrowable("FileUtils", e);
            return null;
        }
    }

    /**
     * Downloads the file into the images directory; the callback gets its path, or "" when the
     * download failed.
     */
    public static void downloadFile(String url, Context context, final SimpleCallback callback) {
        // The file name comes from the URL, so two URLs ending in the same name write the same
        // file; skipIfExists is false, so an existing file is downloaded again.
        String path = WhistleUtils.getImagesDir() + File.separator + WhistleUtils.getFileNameFromUrl(url);
        FileDownloader.download(url, path, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(final String filePath) {
                // DownloadTask reports from its background thread, so both outcomes are posted to
                // the main thread before they reach the callback.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(filePath);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback("");
                    }
                });
            }
        }, false);
    }

    /**
     * Asks the server for the file's length (a Long, -1 when unknown); the callback runs on the
     * main thread.
     */
    public static void getRemoteFileLength(final String url, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // HEAD asks for headers only; getContentLength gives -1 when no Content-Length
                    // is sent.
                    connection.setRequestMethod("HEAD");
                    length = connection.getContentLength();
                    connection.disconnect();
                } catch (IOException e) {
                    // On an I/O failure the length stays -1, and the callback still runs.
                    LogUtils.logThrowable("FileUtils", e);
                }
                // Copied into a final boxed Long so the posted runnable can capture it.
                final Long result = length;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, "remote-file-length").start();
    }
}
