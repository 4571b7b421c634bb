/*
 * Fakes the phone's shared storage for Robolectric tests. mount registers the external storage
 * directory as the single primary, emulated volume and installs Media under the media store's
 * authority. Tests then write files with put and hand the uri from uriOf to the app, as a gallery
 * would. Media rescans the whole storage tree on every query, so any image written by put, or by
 * the app itself, shows up without being registered. Ids come from a static path-to-id map that
 * uriOf and query share, so both give the same id for a file.
 */
package com.prirarix.whistle;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's shared storage as the app sees it: the external storage is the primary volume that
 * StorageManager lists, and the media store (authority "media") lists the images on it, as the
 * phone's media provider does once its scanner has seen them.
 */
public final class PhoneStorage {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private PhoneStorage() {
    }

    static void mount(Application app) {
        File root = Environment.getExternalStorageDirectory();
        // Creates the root so the volume points at a real directory; mkdirs just returns false
        // when it already exists.
        root.mkdirs();
        StorageManager storage = (StorageManager) app.getSystemService(Application.STORAGE_SERVICE);
        // Drops volumes from any earlier mount, so the list ends with exactly the one volume added
        // next.
        Shadows.shadowOf(storage).resetStorageVolumeList();
        // Marked primary and emulated, the way StorageManager reports a phone's built-in shared
        // storage, so code that looks for the primary volume finds this directory.
        Shadows.shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", root, "内部存储",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        // Without this registration, content resolver queries for media uris would not reach
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Writes a file of the given bytes under the external storage, e.g. put("Download/a.pdf", ...). */
    public static File put(String path, byte[] bytes) throws java.io.IOException {
        // The path is relative to the storage root, and its slashes become subfolders, which the
        // next line creates. An existing file at that path is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even when write fails, and the IOException goes on
        // to the caller.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The media store's uri of an image on the storage, as a gallery hands it back. */
    public static Uri uriOf(File image) {
        // The id comes from Media.idOf, so a file passed here before any query gets its id now and
        // keeps it in later queries. For example, the first file ever seen gets id 1, giving the
        // images collection uri with "/1" appended.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.idOf(image));
    }

    /** The media provider: external images only, read from the storage at each query. */
    public static final class Media extends ContentProvider {
        /**
         * Maps absolute paths to ids and is shared by every Media instance and every test in the
         * JVM. It is never cleared, so once a path has an id, that id never changes.
         */
        private static final Map<String, Long> IDS = new HashMap<>();

        /**
         * Hands out ids in first-seen order, starting at 1. size() + 1 stays unique only because
         * entries are never removed; synchronized keeps two callers from getting the same number.
         */
        static synchronized long idOf(File file) {
            Long id = IDS.get(file.getAbsolutePath());
            if (id == null) {
                id = (long) IDS.size() + 1;
                IDS.put(file.getAbsolutePath(), id);
            }
            return id;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null projection means this fixed list of columns. A requested column that column()
            // does not know comes back as null in each row.
            String[] columns = projection != null ? projection : new String[] {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
            List<File> images = new ArrayList<>();
            // Scanning on every query means files added or deleted between queries are always
            // reflected.
            collect(Environment.getExternalStorageDirectory(), images);
            // Sorts newest first by modification time. Collections.sort is stable, so files with
            // equal times keep the order collect found them in.
            Collections.sort(images, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            // EXTERNAL_CONTENT_URI has three path segments, so a fourth one is read as an id: a
            // uri from uriOf returns at most one row, and the bare collection uri returns every
            // image. The selection and sortOrder arguments are ignored.
            String only = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (File image : images) {
                // Images seen for the first time get their ids here, so every listed file has a
                // stable id even if uriOf was never called for it.
                long id = idOf(image);
                // The comparison is done on strings, so a segment that is not one of the assigned
                // ids matches nothing and the cursor stays empty.
                if (only != null && !only.equals(String.valueOf(id))) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = column(columns[i], image, id);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * DATE_ADDED is converted from milliseconds to whole seconds, e.g. a lastModified of 5999
         * gives 5.
         */
        private static Object column(String name, File image, long id) {
            switch (name) {
                case MediaStore.Images.Media._ID:
                    return id;
                case MediaStore.Images.Media.DATA:
                    return image.getAbsolutePath();
                case MediaStore.Images.Media.DISPLAY_NAME:
                    return image.getName();
                case MediaStore.Images.Media.SIZE:
                    return image.length();
                case MediaStore.Images.Media.DATE_ADDED:
                    return image.lastModified() / 1000;
                case MediaStore.Images.Media.BUCKET_ID:
                    // The bucket is the hash of the lower-cased folder path, widened to long with
                    // its sign kept. Images in the same folder therefore share a bucket even when
                    // the path differs only in letter case.
                    return (long) image.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
                case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                    return image.getParentFile().getName();
                case MediaStore.Images.Media.MIME_TYPE:
                    // The mime type comes from the suffix: "a.JPG" gives image/jpeg and "b.png"
                    // gives image/png. A "jpeg" suffix does not contain "jpg", so it is left as it
                    // is.
                    return "image/" + suffix(image).replace("jpg", "jpeg");
                default:
                    return null;
            }
        }

        /**
         * Walks the tree depth first. listFiles returns null for a missing or unreadable
         * directory, which ends that branch. Entries whose names start with a dot are skipped,
         * folders included.
         */
        private static void collect(File dir, List<File> into) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.getName().startsWith(".")) {
                    continue;
                }
                if (file.isDirectory()) {
                    collect(file, into);
                } else if (suffix(file).matches("jpg|jpeg|png|gif|bmp|webp")) {
                    into.add(file);
                }
            }
        }

        /**
         * Returns the lower-cased text after the last dot, e.g. "x.Final.JPG" gives "jpg". For a
         * name with no dot, lastIndexOf returns -1 and the whole name is returned.
         */
        private static String suffix(File file) {
            String name = file.getName();
            return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are refused: insert, delete and update return null or 0 and change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
