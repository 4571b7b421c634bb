/*
 * Turns the current preview image into a file and copies it byte for byte. A toast then reports
 * success or failure.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.WhistleToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the image shown into the public whistle_Images folder and asks the media scanner to
 * pick it up.
 */
final class PreviewSaveClickListener implements View.OnClickListener {
    final ImagePreviewActivity activity;

    PreviewSaveClickListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String image = activity.previewController.getCurrentImage();
        // With no current image there is nothing to save.
        if (image == null) {
            return;
        }
        // A path starting with "/" is used as a local file; anything else is looked up through the
        // image cache path.
        File source = image.startsWith("/") ? new File(image) : new File(WhistleUtils.getCachedImagePath(image));
        // The result of mkdirs is not checked. If the folder cannot be made, opening the output
        // stream throws and the failure toast shows.
        File saveDir = new File(WhistleUtils.getStorageRootPath() + "/whistle_Images");
        saveDir.mkdirs();
        // The copy keeps the source file name, so saving the same image again overwrites the
        // earlier copy.
        File target = new File(saveDir, source.getName());
        try {
            InputStream input = new FileInputStream(source);
            OutputStream output = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the bytes actually read.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            input.close();
            output.close();
            // The scan broadcast makes the new file show up in gallery apps.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            WhistleToast.makeTextFromString(activity.getString(R.string.image_copy, saveDir), 0).show();
        } catch (IOException e) {
            WhistleToast.makeText(activity.getApplicationContext(), R.string.image_copy_failure, 0).show();
        }
    }
}
