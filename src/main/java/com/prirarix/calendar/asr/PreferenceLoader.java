// Stand-in for the speech recognizer's parameter loader (the recognizer is a device/cloud service).
package com.prirarix.calendar.asr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the recognizer parameters kept in preferences: every entry whose key starts with "asr_".
 */
public class PreferenceLoader {
    private static final String PREFIX = "asr_";
    public PreferenceLoader(Context context) {
    }

    /**
     * Copies every preference whose key starts with asr_ into a new map, under the key with that
     * prefix cut off and with the stored value's type kept, so asr_x becomes x. Other keys are
     * ignored, and when nothing matches the map is empty.
     */
    public Map<String, Object> loadParams(SharedPreferences preferences) {
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(PREFIX)) {
                params.put(entry.getKey().substring(PREFIX.length()), entry.getValue());
            }
        }
        return params;
    }
}
