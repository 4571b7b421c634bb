/*
 * Reads package facts through PackageManager and the foreground state through ActivityManager's
 * list of running processes. Failed lookups return empty values rather than throwing.
 */
package com.prirarix.baselib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Facts about the installed app: version, package, whether it is in the foreground.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * Flags 0 requests the basic PackageInfo. A missing package is printed and yields null, which
     * callers turn into a default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The version name, e.g. "3.2.1"; "" when the package is not found.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Guards against both a missing PackageInfo and a null versionName, so callers always get
        // a non-null string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version sent with each request: the version name.
     */
    public static String getAppVersion(Context context) {
        // Returns the version name, not the version code, so any change to getVersionName changes
        // this value as well.
        return getVersionName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * True when a process of this app is running as the foreground importance.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package counts, so a secondary process with
            // a ':' suffix is ignored.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
