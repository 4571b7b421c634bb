/*
 * Turns a string into a spannable in which each web address matched by Patterns.WEB_URL carries a
 * URLSpan. A null input yields an empty plain string.
 */
package com.prirarix.whistle.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a text clickable.
 */
public final class LinkTextUtils {

    private LinkTextUtils() {
    }

    public static CharSequence parse(String text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            spannable.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
