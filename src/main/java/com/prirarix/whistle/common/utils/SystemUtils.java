/*
 * Small platform helpers for escaping stray characters in a URL string and for reporting whether
 * the app may post notifications. The notification check picks its method by SDK level, and
 * areNotificationsEnabled2 wraps it so it can be called on any level.
 */
package com.prirarix.whistle.common.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class SystemUtils {

    /**
     * The percent pattern rewrites only a % not followed by two hex digits, so existing escapes
     * survive: "a%zz+b%20" becomes "a%25zz%2Bb%20". A null url makes replaceAll throw, which is
     * caught, so null is returned.
     */
    public static String escapeUrl(String url) {
        try {
            // url中带%的处理
            url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            // url中带+的处理
            url = url.replaceAll("\\+", "%2B");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean areNotificationsEnabled(Context context) {
        boolean isNotificationEnabled;
        // From Android N the support library answers directly, and older levels use the reflection
        // path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
            isNotificationEnabled = managerCompat.areNotificationsEnabled();
        } else {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass;
            int value;
            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection. Any failure
                // in the lookup, cast or invoke lands in the catch and reports notifications as
                // disabled.
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(
                        "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class
                );
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument passed to get is ignored.
                value = ((Integer) opPostNotificationValue.get(Integer.class)).intValue();
                Object result = checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
                // Only MODE_ALLOWED counts as enabled, and any other returned mode gives false.
                isNotificationEnabled = ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                isNotificationEnabled = false;
            }
        }
        return isNotificationEnabled;
    }

    /**
     * areNotificationsEnabled without the API level requirement: before KitKat notifications
     * cannot be switched off per app, so the answer is true.
     */
    public static boolean areNotificationsEnabled2(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return areNotificationsEnabled(context);
    }
}
