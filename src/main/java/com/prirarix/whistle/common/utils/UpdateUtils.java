/*
 * showUpdateDialog builds either a forced dialog or an optional one from the UpdateInfo. The
 * dialog's update button calls download, which saves the package to the download directory and, on
 * success, starts the package installer on the UI thread. The static isDownloading flag is shared
 * by all callers and is cleared on both success and failure.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UpdateInfo;

import java.io.File;

/**
 * Offers a new version of the app; accepting downloads the package and opens the installer.
 */
public final class UpdateUtils {
    /** Whether a package is being downloaded; only one download runs at a time. */
    public static volatile boolean isDownloading;

    private UpdateUtils() {
    }

    /**
     * @param silent when true the dialog is only shown if an update is available
     */
    public static void showUpdateDialog(final Activity activity, final UpdateInfo info, boolean silent) {
        // A silent check stays quiet when no update is needed; a check that is not silent shows
        // the dialog either way.
        if (silent && !info.needUpdate()) {
            return;
        }
        String title = activity.getString(R.string.version_update) + " " + info.getVersion();
        View.OnClickListener update = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(activity, info);
            }
        };
        // A forced update gets a single button and passes false, while the optional dialog adds a
        // cancel button with no listener and passes true.
        if (info.isForce()) {
            WhistleUtils.showSingleButtonDialog(activity, title, info.getContent(),
                    activity.getString(R.string.version_update), false, update);
        } else {
            WhistleUtils.showCenterDialog(activity, title, info.getContent(), activity.getString(R.string.cancel),
                    activity.getString(R.string.version_update), true, null, update);
        }
    }

    static void download(final Activity activity, UpdateInfo info) {
        // Taps while a download is running do nothing.
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        // The file name carries the version; for example, version 2.1 is saved as whistle_2.1.apk
        // in the download directory.
        final String path = WhistleUtils.getDownloadDir() + File.separator + "whistle_" + info.getVersion() + ".apk";
        FileDownloader.download(info.getUrl(), path, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(final String filePath) {
                // Cleared before the UI work so a later tap can start a new download.
                isDownloading = false;
                // The download callbacks may arrive off the main thread, so starting the installer
                // is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A file Uri with the package-archive MIME type opens the system
                        // installer; NEW_TASK lets it start in its own task.
                        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // Cleared on failure as well, so the user can tap update again after the toast.
                isDownloading = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "下载失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, false);
    }
}
