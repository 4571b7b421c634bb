/*
 * Bridges FileDownloader callbacks to DownloadFileActivity on the UI thread. It shares the
 * downloadStarted and deleteFileOnExit flags with DownloadToggleListener. Success clears both, so
 * the finished file is kept. Failure clears only downloadStarted and unchecks the toggle.
 */
package com.prirarix.whistle.ui;

import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.baselib.widget.ToastUtils;

import java.io.File;

/**
 * Shows the download's progress. When it is done the file is opened (JUMP_TO_DOWNLOAD_FILE 0) or
 * shared (1) and the screen closes; a failure unchecks the toggle so the user can retry.
 */
final class DownloadProgressListener implements FileDownloader.DownloadListener {
    final DownloadFileActivity activity;

    DownloadProgressListener(DownloadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.progressBar.setProgress(progress);
                // fileSize is shown as MB and progress is a percent. For example, fileSize 12.5
                // and progress 40 give round(500.0) = 500, then /100 gives 5.0, shown as
                // 5.0MB/12.5MB.
                float done = Math.round(activity.fileSize * progress) / 100f;
                activity.sizeView.setText(done + "MB/" + activity.fileSize + "MB");
            }
        });
    }

    @Override
    public void onSuccess(final String filePath) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.downloadStarted = false;
                // Cleared so that closing the screen after success keeps the completed file.
                activity.deleteFileOnExit = false;
                activity.progressBar.setProgress(100);
                activity.sizeView.setText(activity.fileSize + "MB/" + activity.fileSize + "MB");
                File file = new File(filePath);
                // Any value other than 1 takes the open branch.
                if (activity.jumpToDownload == 1) {
                    FileUtils.shareFile(activity, file);
                } else {
                    FileUtils.openFile(activity, file);
                }
                activity.finish();
            }
        });
    }

    @Override
    public void onFailure(String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // downloadStarted is cleared before the toggle is unchecked, so the toggle
                // listener's unchecked branch does not cancel a task that already failed.
                activity.downloadStarted = false;
                activity.toggleBox.setChecked(false);
                ToastUtils.makeText("下载失败！", 0).show();
            }
        });
    }
}
