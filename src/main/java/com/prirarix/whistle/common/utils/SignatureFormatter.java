/*
 * Formats a notice's signature for display, with a leading dash mark.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The signature line under a notice: "—— name".
 */
public final class SignatureFormatter {

    private SignatureFormatter() {
    }

    public static String format(Context context, String signature) {
        // Null or empty gives ""; otherwise surrounding whitespace is trimmed, so "  Team "
        // becomes "—— Team".
        return TextUtils.isEmpty(signature) ? "" : "—— " + signature.trim();
    }
}
