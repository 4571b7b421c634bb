/*
 * Reads a video's byte size, duration and dimensions, and returns zeros for whatever cannot be
 * read instead of failing.
 */
package com.prirarix.whistle.module.videorecord.recordlib.util;

import android.media.MediaMetadataRetriever;

import java.io.File;

public final class MediaUtils {

    /**
     * 视频文件的时长(毫秒)、宽高和大小(字节)
     */
    public static final class MediaInfo {
        public long duration;
        public int width;
        public int height;
        public long size;
    }

    public static MediaInfo getMediaInfo(String path) {
        MediaInfo info = new MediaInfo();
        // File.length gives 0 for a missing file.
        info.size = new File(path).length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The retriever is released in every case, and a failing release is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Null or non-integer text maps to 0, so "12.5" and "abc" both give 0.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
