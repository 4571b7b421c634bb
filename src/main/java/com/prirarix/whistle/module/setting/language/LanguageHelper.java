/*
 * Reads the language names from the core_setting_language_array string resource and returns them
 * as a fixed-size list.
 */
package com.prirarix.whistle.module.setting.language;

import android.content.Context;

import com.prirarix.whistle.R;

import java.util.Arrays;
import java.util.List;

public final class LanguageHelper {
    public static List<String> getLanguages(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.core_setting_language_array));
    }
}
