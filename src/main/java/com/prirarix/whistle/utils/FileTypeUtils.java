/*
 * Tells a picture's format from up to its first 12 bytes and returns the matching suffix, with
 * ".jpg" as the fallback. The header is read once, the stream is closed whether or not reading
 * failed, and the checks then look only at the bytes actually read.
 */
package com.prirarix.whistle.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The real type of a picture file, read from its first bytes rather than from its name.
 */
public final class FileTypeUtils {

    private FileTypeUtils() {
    }

    /**
     * ".jpg", ".png", ".gif", ".bmp" or ".webp" by the file's header; ".jpg" when it is none of
     * them or cannot be read.
     */
    public static String getImageSuffix(File file) {
        byte[] head = new byte[12];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // One read may return fewer than 12 bytes, or -1 for an empty file; read keeps that
            // count, and the checks below compare against it.
            read = in.read(head);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each check first needs enough bytes read, so a short, empty or unreadable file falls
        // through to ".jpg"; the 0xff mask compares the first byte as unsigned.
        if (read >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ".png";
        }
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return ".gif";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return ".bmp";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return ".webp";
        }
        return ".jpg";
    }

    public static String getSuffix(File file) {
        return getImageSuffix(file);
    }
}
