/*
 * Package-private Base64 helper that delegates to android.util.Base64 with fixed flags and returns
 * the encoded text as a String.
 */
package com.prirarix.whistle.common.utils;

import android.util.Base64;

final class Base64Utils {

    private Base64Utils() {
    }

    /**
     * URL-safe Base64 on one line, so the result can go in a query string.
     */
    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
