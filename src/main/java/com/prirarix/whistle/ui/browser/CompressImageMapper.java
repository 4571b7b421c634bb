/*
 * An Rx mapping step that shrinks each chosen picture before it goes to the page. As a side effect
 * it records the original's local id in a list shared with CompressImageSubscriber.
 */
package com.prirarix.whistle.ui.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import rx.functions.Func1;

/**
 * Notes the original's id, then writes a smaller JPEG copy of the picture (longest side at most
 * 1280 pixels) and hands on its path; a picture that cannot be decoded is handed on as it is.
 */
final class CompressImageMapper implements Func1<String, String> {
    private static final int MAX_SIDE = 1280;

    final ChooseImageCommand command;
    final List<String> unCompressIds;

    CompressImageMapper(ChooseImageCommand command, List<String> unCompressIds) {
        this.command = command;
        this.unCompressIds = unCompressIds;
    }

    @Override
    public String call(String path) {
        // Runs before any decoding, so every input path gets an original id, even when compression
        // fails.
        unCompressIds.add(command.albumManager.getLocalId(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the width and height without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles until the longest side fits. For 4000x3000, sample 2 still leaves
        // 2000, so the sample becomes 4, which leaves 1000.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // The timestamp keeps names distinct when the same file is compressed again.
        File target = new File(WhistleUtils.getImagesDir(), "compressed_" + System.currentTimeMillis() + "_"
                + new File(path).getName() + ".jpg");
        try {
            FileOutputStream output = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
            output.close();
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
