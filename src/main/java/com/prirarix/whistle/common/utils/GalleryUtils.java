/*
 * Registers an existing image file with the media store so it shows in the gallery. It inserts a
 * row holding the path, time and MIME type, then has WhistleUtils scan the same file.
 */
package com.prirarix.whistle.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

/**
 * Puts a saved image into the phone's gallery.
 */
public final class GalleryUtils {

    private GalleryUtils() {
    }

    public static void addImage(Context context, String path, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        // The type comes only from the extension, ignoring case: "a.PNG" gives image/png, while
        // ".jpg", ".webp" or no extension all give image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        WhistleUtils.scanMediaFile(context, path);
    }
}
