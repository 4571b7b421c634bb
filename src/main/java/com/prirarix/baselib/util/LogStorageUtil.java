/*
 * Builds the log directory path and tracks whether external storage is mounted. storageReady
 * starts true and changes only when refreshStorageState runs. While it is false, the root path and
 * the availability check use StorageHelper instead. The folder name comes from the application
 * meta-data: a CONFIG_DOMAIN of "x" gives root/x_Whistle/adb-log.
 */
package com.prirarix.baselib.util;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.prirarix.baselib.BaseApplication;

import java.io.File;

public final class LogStorageUtil {
    private static boolean storageReady = true;

    public static String getLogDirectory() {
        return getLogRootPath() + File.separator + "adb-log";
    }

    private static String getLogRootPath() {
        String dirName = "new_Whistle";
        try {
            BaseApplication baseApp = BaseApplication.getInstance();
            // If the package lookup fails, the default name is kept. A missing bundle or an empty
            // value also gives the default.
            Bundle metaData = baseApp.getPackageManager().getApplicationInfo(baseApp.getPackageName(), 128).metaData;
            String configDomain = metaData == null ? null : metaData.getString("CONFIG_DOMAIN");
            dirName = TextUtils.isEmpty(configDomain) ? "new_Whistle" : configDomain + "_Whistle";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getStorageRoot() + File.separator + dirName;
    }

    public static void refreshStorageState() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            storageReady = true;
        } else {
            storageReady = false;
        }
    }

    public static boolean isStorageAvailable() {
        if (storageReady) {
            // Even when storageReady is set, the mount state is checked again on every call.
            return Environment.getExternalStorageState().equals("mounted");
        }
        // Fall back to the storage paths found by StorageHelper
        StorageHelper helper = StorageHelper.getInstance();
        // Counts as available if either path list from StorageHelper is non-empty.
        return !helper.secondaryPaths.isEmpty() || !helper.primaryPaths.isEmpty();
    }

    public static String getStorageRoot() {
        return storageReady ? Environment.getExternalStorageDirectory().getAbsolutePath() : StorageHelper.getInstance().rootPath;
    }
}
