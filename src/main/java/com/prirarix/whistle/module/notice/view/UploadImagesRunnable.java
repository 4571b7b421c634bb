package com.prirarix.whistle.module.notice.view;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.prirarix.whistle.common.entity.FileResponseBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.HttpUrls;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.http.UploadFileTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the worker thread: uploads the picked pictures one after another and keeps each one's
 * server name in imagePaths. Back on the main thread the files follow, or the notice is sent; if a
 * picture fails, the send stops.
 */
final class UploadImagesRunnable implements Runnable {
    final NoticePublishActivity activity;

    UploadImagesRunnable(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final List<String> names = new ArrayList<>();
        boolean ok = true;
        for (String path : new ArrayList<>(activity.picPaths)) {
            String body = new BlockingUpload(new HttpTask(200002, HttpUrls.getUploadUrl(), path, null), activity).upload();
            FileResponseBean fileResponse = null;
            if (body != null) {
                try {
                    fileResponse = WhistleUtils.gson.fromJson(body, FileResponseBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (fileResponse == null || TextUtils.isEmpty(fileResponse.getUri())) {
                ok = false;
                break;
            }
            names.add(fileResponse.getUri());
        }
        final boolean uploaded = ok;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!uploaded) {
                    NoticePublishActivity.dismissDialogOf(activity, activity.progressDialog);
                    activity.sendTask.lastClickTime = 0L;
                    NoticePublishActivity.notifyServiceUnavailable(activity);
                    return;
                }
                activity.imagePaths.addAll(names);
                if (!activity.uploadFiles.isEmpty()) {
                    activity.uploadFile();
                    return;
                }
                try {
                    activity.sendNotice();
                } catch (Exception e) {
                    e.printStackTrace();
                    NoticePublishActivity.dismissDialogOf(activity, activity.progressDialog);
                    activity.sendTask.lastClickTime = 0L;
                    NoticePublishActivity.notifyServiceUnavailable(activity);
                }
            }
        });
    }

    /**
     * The upload of UploadFileTask, run on the calling thread.
     */
    private static final class BlockingUpload extends UploadFileTask {
        BlockingUpload(HttpTask task, Context context) {
            super(task, context);
        }

        String upload() {
            return doInBackground();
        }
    }
}
