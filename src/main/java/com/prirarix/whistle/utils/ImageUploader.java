/*
 * Checks the local path and the upload address first, and reports failure at once through
 * resultListener if either is missing. Otherwise it tells startListener and posts the file with
 * HttpAsyncTask. The callback parses the JSON reply into FileResponseBean. It reports success with
 * the uri and the file server base joined to it, or failure when the reply is not a string, does
 * not parse, or has no uri. Either listener may be null.
 */
package com.prirarix.whistle.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prirarix.whistle.common.entity.FileResponseBean;
import com.prirarix.whistle.common.http.HttpAsyncTask;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.HttpUrls;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;

/**
 * Uploads a local picture to the school's file server (the "file" part of a multipart POST).
 * The server answers with the file's uri; the file's address is the download base plus that uri.
 */
public final class ImageUploader {

    /** Told on the main thread right before the upload starts. */
    public interface StartListener {
        void onUploadStart();
    }

    /** Told on the main thread when the upload is over. */
    public interface ResultListener {
        /**
         * @param uri the uri the server gave the file
         * @param url the full address of the uploaded file
         */
        void onUploadSuccess(String uri, String url);

        void onUploadFailure(String message);
    }

    private ImageUploader() {
    }

    public static void upload(String path, Context context, StartListener startListener,
            final ResultListener resultListener) {
        // Checked before any network work; this failure is reported at once, on the caller's
        // thread.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            if (resultListener != null) {
                resultListener.onUploadFailure("文件不存在");
            }
            return;
        }
        String uploadUrl = HttpUrls.getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            if (resultListener != null) {
                resultListener.onUploadFailure("上传地址未配置");
            }
            return;
        }
        if (startListener != null) {
            startListener.onUploadStart();
        }
        HttpTask task = new HttpTask(200003, uploadUrl, path, new ResponseCallback() {
            @Override
            public void onResult(HttpTask result) {
                // A null resultListener still uploads the file; only the outcome goes unreported.
                if (resultListener == null) {
                    return;
                }
                FileResponseBean fileInfo = null;
                if (result.result instanceof String) {
                    try {
                        // Any parse exception is swallowed and leaves fileInfo null, which is then
                        // reported as a failure.
                        fileInfo = WhistleUtils.gson.fromJson((String) result.result, FileResponseBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fileInfo == null || TextUtils.isEmpty(fileInfo.getUri())) {
                    resultListener.onUploadFailure("上传失败");
                } else {
                    // Plain concatenation with no separator added: base "B" and uri "x.jpg" give
                    // "Bx.jpg".
                    resultListener.onUploadSuccess(fileInfo.getUri(), HttpUrls.getFileServerUrl() + fileInfo.getUri());
                }
            }
        });
        new HttpAsyncTask(task, context).execute();
    }
}
