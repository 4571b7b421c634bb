/*
 * Switches the shared browser progress bar to an indeterminate spinner when an upload starts;
 * UploadResultCallback reverts it when the upload ends.
 */
package com.prirarix.whistle.ui.browser;

import android.view.View;
import android.widget.ProgressBar;

import com.prirarix.whistle.utils.ImageUploader;

/**
 * The upload starts: the browser's progress bar shows it running.
 */
final class UploadStartCallback implements ImageUploader.StartListener {
    final UploadImageCommand command;
    final ProgressBar progressBar;

    UploadStartCallback(UploadImageCommand command, ProgressBar progressBar) {
        this.command = command;
        this.progressBar = progressBar;
    }

    @Override
    public void onUploadStart() {
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }
}
