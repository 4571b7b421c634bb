/*
 * Gives the fixed path of the camera photo in the app's internal files directory.
 */
package com.prirarix.baselib.util;

import android.content.Context;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Where the camera screen writes the photo it takes; each photo replaces the previous one.
     */
    public static File getImageOutputFile(Context context) {
        // The File is only a path; nothing is created here.
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
