package com.prirarix.baselib.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import com.prirarix.baselib.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes that are mounted: the primary (built-in) one and secondary ones such as SD
 * cards. rootPath is where files go: the first mounted volume, else the app's private files dir.
 */
public final class StorageHelper {
    private static StorageHelper instance;

    public final List<String> primaryPaths = new ArrayList<>();
    public final List<String> secondaryPaths = new ArrayList<>();
    public String rootPath;

    public static synchronized StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper(BaseApplication.getInstance());
        }
        return instance;
    }

    private StorageHelper(Context context) {
        // One app dir per volume, the primary volume first; the volume root is the part before
        // "/Android/data".
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/data");
            String volume = end > 0 ? path.substring(0, end) : path;
            if (i == 0) {
                primaryPaths.add(volume);
            } else {
                secondaryPaths.add(volume);
            }
        }
        if (!primaryPaths.isEmpty()) {
            rootPath = primaryPaths.get(0);
        } else if (!secondaryPaths.isEmpty()) {
            rootPath = secondaryPaths.get(0);
        } else {
            rootPath = context.getFilesDir().getAbsolutePath();
        }
    }
}
