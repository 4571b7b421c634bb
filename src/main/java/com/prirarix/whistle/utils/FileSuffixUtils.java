/*
 * Static helpers for notice attachments that hand icons, size texts, opening and sharing to
 * FileUtils; only toMegabytes computes anything itself. getIcon and getFileIcon, and formatSize
 * and formatFileSize, end in the same FileUtils calls.
 */
package com.prirarix.whistle.utils;

import android.app.Activity;

import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.utils.FileUtils;

import java.io.File;

/**
 * Notice attachments: icon by type, size texts, opening and sending.
 */
public final class FileSuffixUtils {

    private FileSuffixUtils() {
    }

    public static int getIcon(NoticeFileInfo fileInfo) {
        return FileUtils.getFileIcon(fileInfo.getType());
    }

    public static int getFileIcon(String type) {
        return FileUtils.getFileIcon(type);
    }

    /** Bytes as MB, to two decimals. */
    public static float toMegabytes(long size) {
        // Scales by 100 before rounding to keep two decimals: 1572864 bytes gives 150 after
        // rounding, then 1.5 after dividing.
        return Math.round(size * 100f / (1024f * 1024f)) / 100f;
    }

    /** "12.30KB", "1.05MB" ... */
    public static String formatSize(long size) {
        return FileUtils.formatSize(size);
    }

    public static String formatFileSize(long size) {
        return FileUtils.formatSize(size);
    }

    public static void openFile(Activity activity, File file) {
        FileUtils.openFile(activity, file);
    }

    public static void sendFile(Activity activity, File file) {
        FileUtils.shareFile(activity, file);
    }
}
