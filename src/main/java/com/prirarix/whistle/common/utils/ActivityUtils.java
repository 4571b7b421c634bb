/*
 * Static helpers for input checks, text filtering, display of a user's org positions, great-circle
 * distance and link parameters. They keep no state; the regexes are compiled once and shared.
 */
package com.prirarix.whistle.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks of user input, the user's org titles, distances and the top activity.
 */
public final class ActivityUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^[0-9+\\-() ]{3,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");

    private ActivityUtils() {
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /**
     * 6 to 20 visible ASCII characters.
     */
    public static boolean isValidPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    /**
     * An input filter that drops emoji and other characters outside the Basic Multilingual Plane.
     */
    public static InputFilter createInputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Drops surrogate halves, which make up emoji and other non-BMP characters,
                    // and characters of type OTHER_SYMBOL, which covers many BMP symbols too.
                    // Everything else is copied.
                    if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
                        changed = true;
                    } else {
                        kept.append(c);
                    }
                }
                // Returning null tells Android to keep the typed text as is. A string replaces it:
                // "a", an emoji, "b" becomes "ab".
                return changed ? kept.toString() : null;
            }
        };
    }

    public static InputFilter getInputFilter() {
        return createInputFilter();
    }

    /**
     * The user's positions, one per org: the org (with its full path when withPath is set) and
     * the user's title.
     */
    public static List<String> getOrgTitles(UserBean user, boolean withPath) {
        List<String> titles = new ArrayList<String>();
        // A user without orgs gets an empty list, never null.
        if (user.getOrg() == null) {
            return titles;
        }
        for (OrgInfoBean org : user.getOrg()) {
            String name = org.getName();
            // With withPath, the name is the org path joined by "-", so [School, Grade 1] gives
            // "School-Grade 1". An empty or missing path keeps the plain name.
            if (withPath && org.getOrgPath() != null && !org.getOrgPath().isEmpty()) {
                StringBuilder path = new StringBuilder();
                for (OrgInfoBean node : org.getOrgPath()) {
                    if (path.length() > 0) {
                        path.append("-");
                    }
                    path.append(node.getName());
                }
                name = path.toString();
            }
            // The user's single title is appended to every line, giving "School-Grade 1 -
            // Teacher". A blank title leaves the name alone.
            titles.add(TextUtils.isEmpty(user.getTitle()) ? name : name + " - " + user.getTitle());
        }
        return titles;
    }

    public static List<String> getOrgTitles(UserBean user) {
        return getOrgTitles(user, false);
    }

    /**
     * Distance in metres between two points given as longitude and latitude.
     */
    public static double calculateDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula on a sphere of radius 6378137 m. Two points one degree of latitude
        // apart on the same meridian give about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }

    /**
     * A query parameter of the intent's link, or null.
     */
    public static String getQueryParameter(Intent intent, String name) {
        Uri data = intent.getData();
        // Null when the intent has no data URI or the link lacks the parameter.
        return data == null ? null : data.getQueryParameter(name);
    }

    /**
     * Whether the activity of the given class is the top one of this app's task.
     */
    public static boolean isActivityOnTop(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        // Looks only at the first running task returned, and compares its top activity's fully
        // qualified class name.
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }
}
