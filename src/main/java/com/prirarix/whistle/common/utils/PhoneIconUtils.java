/*
 * Classifies a number as mobile when, once spaces and dashes are removed, it is exactly 11 digits
 * starting with 1, and picks a drawable to match.
 */
package com.prirarix.whistle.common.utils;

import com.prirarix.whistle.R;

import java.util.regex.Pattern;

/**
 * The icon of a phone number: a mobile (11 digits starting with 1) or a landline.
 */
public final class PhoneIconUtils {
    static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private PhoneIconUtils() {
    }

    public static boolean isMobile(String phone) {
        // "123 4567-8901" becomes "12345678901" and matches. "010-1234567" has ten digits and does
        // not. Null is never mobile.
        return phone != null && MOBILE.matcher(phone.replace(" ", "").replace("-", "")).matches();
    }

    public static int getIconRes(String phone) {
        return isMobile(phone) ? R.drawable.my_mobile : R.drawable.icon_landline;
    }
}
