/*
 * Stand-in for the Hyphenate UI kit's smiley utils (not served by any registry): this stand-in has
 * no emoji images, so a text keeps its smiley codes as written.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
