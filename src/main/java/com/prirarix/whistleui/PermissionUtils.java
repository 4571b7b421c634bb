/*
 * Keeps the app's list of required permissions and checks or names them through PermissionHelper.
 */
package com.prirarix.whistleui;

import android.Manifest;
import android.content.Context;

import com.prirarix.baselib.permission.PermissionHelper;

/**
 * The permissions the app needs before it can start, asked for on the welcome screen.
 */
public final class PermissionUtils {
    /**
     * One entry; package-private, so other classes in this package read the same array.
     */
    static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionUtils() {
    }

    /**
     * Whether every required permission is granted now.
     */
    public static boolean hasRequiredPermissions(Context context) {
        return PermissionHelper.hasPermissions(context, REQUIRED_PERMISSIONS);
    }

    /**
     * The name the system shows for the permission's group, e.g. "Camera".
     */
    public static String getPermissionName(Context context, String permission) {
        return PermissionHelper.getPermissionGroupLabel(context, permission);
    }
}
