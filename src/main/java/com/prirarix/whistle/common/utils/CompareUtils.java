/*
 * Compares strings with one shared static Collator for the Chinese locale.
 */
package com.prirarix.whistle.common.utils;

import java.text.Collator;
import java.util.Locale;

public final class CompareUtils {
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    private CompareUtils() {
    }

    /**
     * Orders names as a Chinese reader expects (by pinyin); null sorts first.
     */
    public static int compare(String left, String right) {
        if (left == null || right == null) {
            // Two nulls compare equal, and a single null compares lower than any string.
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        return COLLATOR.compare(left, right);
    }
}
