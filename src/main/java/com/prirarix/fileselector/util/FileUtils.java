/*
 * Static helpers for the selector's storage work. scanPath walks a directory tree into a set of
 * paths. filterPaths and collectMatches merge such a scan into the shared document set while
 * holding that set's lock, and they drop entries the scan no longer found. listOfType reads the
 * set back as FileItem objects of one type, newest first. A file's type is judged only by the text
 * after the last dot, checked against SelectorConstants.
 */
package com.prirarix.fileselector.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.prirarix.fileselector.model.FileItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Storage scanning for the file selector. The "document paths" set holds every file on storage
 * whose extension is one of the selector's types (SelectorConstants).
 */
public final class FileUtils {
    /**
     * Request code of the storage permission request; TypeSelectFragment checks it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1633;

    /**
     * Skips hidden files and directories.
     */
    public static final FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.getName().startsWith(".");
        }
    };

    /**
     * Top-level directories not worth scanning: app data and recovered fragments.
     */
    private static final Set<String> EXCLUDED_DIRECTORIES = new HashSet<>(Arrays.asList("Android", "LOST.DIR"));

    private FileUtils() {
    }

    /**
     * Returns null for a null name or a class that can't be found. Errors raised while loading or
     * initialising the class still propagate.
     */
    public static Class<?> toClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static FileItem createFileItem(String path) {
        File file = new File(path);
        FileItem item = new FileItem();
        item.path = path;
        item.name = file.getName();
        // length and lastModified return 0 for a missing file, so an item is still created for it.
        item.size = file.length();
        item.modified = file.lastModified();
        return item;
    }

    public static void requestPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If any one permission is missing, both are requested together. When all are granted,
        // nothing is requested.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                return;
            }
        }
    }

    public static boolean isExcludedDirectory(String name) {
        // Only an exact name matches, so the same name in a different case is not excluded.
        return EXCLUDED_DIRECTORIES.contains(name);
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The extension of a path (text after the last dot), as the type counts read it.
     */
    public static String getSuffix(String path) {
        // With no dot, lastIndexOf returns -1 and the whole path comes back. A dot in a directory
        // name gives odd results: "/a.b/readme" yields "b/readme". The comparison is
        // case-sensitive, so "DOC" does not match "doc".
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public static boolean isDocument(String path) {
        String suffix = getSuffix(path);
        return SelectorConstants.WORD_EXTENSIONS.contains(suffix) || SelectorConstants.EXCEL_EXTENSIONS.contains(suffix)
                || SelectorConstants.PPT_EXTENSIONS.contains(suffix) || SelectorConstants.PDF_EXTENSIONS.contains(suffix)
                || SelectorConstants.ZIP_EXTENSIONS.contains(suffix);
    }

    public static boolean isOfType(String path, String fileType) {
        // An unknown fileType has no extensions, so no path matches it.
        return SelectorConstants.extensionsOf(fileType).contains(getSuffix(path));
    }

    /**
     * Adds every file under path (recursively, hidden ones skipped) to paths.
     */
    public static void scanPath(String path, HashSet<String> paths) {
        // A null result, for a missing or unreadable directory, silently ends that branch of the
        // walk.
        File[] files = new File(path).listFiles(FILE_FILTER);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanPath(file.getPath(), paths);
            } else {
                paths.add(file.getPath());
            }
        }
    }

    /**
     * Brings the document paths under directory path up to date with a fresh scan of it: adds the
     * scanned documents and drops the ones that are gone.
     */
    public static void filterPaths(HashSet<String> scanned, Set<String> documents, String path) {
        // The trailing separator stops "/sdcard/Docs2/x.pdf" from counting as inside
        // "/sdcard/Docs".
        String prefix = path.endsWith(File.separator) ? path : path + File.separator;
        synchronized (documents) {
            Iterator<String> iterator = documents.iterator();
            while (iterator.hasNext()) {
                String document = iterator.next();
                // Only documents under the scanned directory can be dropped; paths elsewhere stay.
                if (document.startsWith(prefix) && !scanned.contains(document)) {
                    iterator.remove();
                }
            }
            // scanned holds every file, so only document extensions are added. Adding a path
            // already in the set leaves the set unchanged.
            for (String file : scanned) {
                if (isDocument(file)) {
                    documents.add(file);
                }
            }
        }
    }

    /**
     * Brings the document paths directly in rootPath up to date with the files found there;
     * returns true when some were gone and got dropped.
     */
    public static boolean collectMatches(Set<String> files, Set<String> documents, String rootPath) {
        boolean removed = false;
        synchronized (documents) {
            Iterator<String> iterator = documents.iterator();
            while (iterator.hasNext()) {
                String document = iterator.next();
                // This compares the document's direct parent with rootPath, so only files directly
                // inside it, not in its subdirectories, can be dropped. rootPath must be written
                // the way File.getParent writes it, with no trailing separator.
                if (rootPath.equals(new File(document).getParent()) && !files.contains(document)) {
                    iterator.remove();
                    removed = true;
                }
            }
            for (String file : files) {
                if (isDocument(file)) {
                    documents.add(file);
                }
            }
        }
        // Only removals affect the result; documents that were newly added leave it false.
        return removed;
    }

    /**
     * Size for display, e.g. "1.2MB".
     */
    public static String formatSize(long size) {
        // Uses binary units with one decimal place: 1023 gives "1023B", 1536 gives "1.5KB" and
        // 1258291 gives "1.2MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US keeps the decimal point a dot whatever the device's language.
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }

    /**
     * The files of a type among the document paths, newest first.
     */
    public static List<FileItem> listOfType(Set<String> documents, String fileType) {
        List<FileItem> items = new ArrayList<>();
        synchronized (documents) {
            for (String path : documents) {
                // The exists check costs one disk access per matching path. In return, deleted
                // files drop out of the list before the next scan.
                if (isOfType(path, fileType) && new File(path).exists()) {
                    items.add(createFileItem(path));
                }
            }
        }
        // The sort runs outside the lock, on the collected items. Long.compare with b first puts
        // the newest modified time first.
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                return Long.compare(b.modified, a.modified);
            }
        });
        return items;
    }
}
