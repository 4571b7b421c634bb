/*
 * Formats notice texts: the signature line through SignatureFormatter, and message bodies by
 * turning all line ends into "\n" and trimming trailing whitespace.
 */
package com.prirarix.whistle.utils;

import android.content.Context;

import com.prirarix.whistle.common.utils.SignatureFormatter;

/**
 * Texts of notices as lists and detail pages show them.
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    /** The signature line: "—— name", or "" without a signature. */
    public static String formatSignature(Context context, String signature) {
        return SignatureFormatter.format(context, signature);
    }

    /**
     * A message text for display: Windows line ends become "\n" and trailing blank space goes;
     * null gives "".
     */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" is replaced first so it becomes a single "\n", and any lone "\r" left then
        // becomes "\n" too; "a\r\nb \n" ends as "a\nb", and leading whitespace is kept.
        String result = text.replace("\r\n", "\n").replace('\r', '\n');
        int end = result.length();
        while (end > 0 && Character.isWhitespace(result.charAt(end - 1))) {
            end--;
        }
        return result.substring(0, end);
    }
}
