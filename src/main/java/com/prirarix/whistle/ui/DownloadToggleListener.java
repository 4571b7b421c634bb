/*
 * Maps the toggle's checked state onto the download. Checking calls startDownload and marks the
 * download running; unchecking cancels the task only when one is marked running.
 */
package com.prirarix.whistle.ui;

import android.widget.CompoundButton;

/**
 * Checked starts (or restarts) the download; unchecked stops it. A file that is not complete is
 * deleted when the screen closes.
 */
final class DownloadToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DownloadFileActivity activity;

    DownloadToggleListener(DownloadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.startDownload();
            // startDownload unchecks the toggle when there is no network.
            if (buttonView.isChecked()) {
                activity.downloadStarted = true;
                activity.deleteFileOnExit = true;
            }
        } else if (activity.downloadStarted && activity.downloadTask != null) {
            activity.downloadTask.cancel();
            activity.downloadStarted = false;
        }
    }
}
