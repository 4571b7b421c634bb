/*
 * Picks a file-chooser icon from the text after the last dot of a file name.
 */
package com.prirarix.whistle.utils;

import com.prirarix.whistle.common.utils.FileUtils;

/**
 * The icon of a file in the file chooser.
 */
public final class FileOpenUtils {

    private FileOpenUtils() {
    }

    /** By the suffix of the file name. */
    public static int searchFileIcon(String fileName) {
        String suffix = "";
        // A null or dotless name gives an empty suffix; "a.tar.gz" gives "gz", and a name ending
        // in a dot gives "".
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
        }
        return FileUtils.getFileIcon(suffix);
    }
}
