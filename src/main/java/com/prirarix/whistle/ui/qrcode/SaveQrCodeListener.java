/*
 * Click handler for the QR screen's save button: it reads activity.bitmap and activity.codeType,
 * writes a file under the storage root, sends a media-scan broadcast for it, and shows a toast
 * with the folder or a failure message.
 */
package com.prirarix.whistle.ui.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.WhistleToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the QR code as a PNG into the public whistle_Images folder and asks the media scanner to
 * pick it up.
 */
final class SaveQrCodeListener implements View.OnClickListener {
    final QREncodeActivity activity;

    SaveQrCodeListener(QREncodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing is saved before the code bitmap exists.
        if (activity.bitmap == null) {
            return;
        }
        File saveDir = new File(WhistleUtils.getStorageRootPath() + "/whistle_Images");
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws and the failure toast shows.
        saveDir.mkdirs();
        // The millisecond timestamp in the name keeps repeated saves of the same code type from
        // overwriting each other.
        File target = new File(saveDir, "qrcode_" + activity.codeType + "_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream output = new FileOutputStream(target);
            // PNG is lossless, so the quality value 100 has no effect.
            activity.bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            // Sent after the stream is closed, so the scanner sees the complete file.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            WhistleToast.makeTextFromString(activity.getString(R.string.image_copy, saveDir), 0).show();
        } catch (IOException e) {
            WhistleToast.makeText(activity.getApplicationContext(), R.string.image_copy_failure, 0).show();
        }
    }
}
