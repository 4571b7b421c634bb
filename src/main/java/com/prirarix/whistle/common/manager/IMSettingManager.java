/*
 * Reads the chat settings once, in the constructor, from AppPreferences. Sound and vibration
 * default to on, earpiece voice to off, and the shielded group ids are a JSON list decoded with
 * the shared Gson. Only the voice setting has a setter, and it can write back to preferences. The
 * other fields are public, and nothing in this class stores changes made to them.
 */
package com.prirarix.whistle.common.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat settings: sound, vibration, playing voice messages through the earpiece, and the groups
 * whose messages are shielded. Read from AppPreferences at start.
 */
public final class IMSettingManager {
    public boolean soundEnabled;
    public boolean vibrateEnabled;
    private boolean voiceMsgEnabled;
    public List<String> rejectGroupIds = new ArrayList<String>();

    public IMSettingManager() {
        soundEnabled = AppPreferences.getBoolean("sound", true);
        vibrateEnabled = AppPreferences.getBoolean("vibrate", true);
        voiceMsgEnabled = AppPreferences.getBoolean("voice_msg", false);
        String rejected = AppPreferences.getString("rejectGroup", null);
        // A missing or empty stored string leaves the list empty, and the null check below does
        // the same if Gson yields null.
        if (!TextUtils.isEmpty(rejected)) {
            // The anonymous TypeToken subclass carries the generic type List<String> to Gson.
            List<String> ids = WhistleUtils.gson.fromJson(rejected, new TypeToken<List<String>>() {
            }.getType());
            if (ids != null) {
                rejectGroupIds.addAll(ids);
            }
        }
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public boolean isVoiceMsgEnabled() {
        return voiceMsgEnabled;
    }

    /**
     * @param temporary true to change the setting for this run only
     */
    public void setVoiceMsgEnabled(boolean enabled, boolean temporary) {
        voiceMsgEnabled = enabled;
        // A temporary change lasts only as long as this object, because a new instance rereads the
        // stored value.
        if (!temporary) {
            AppPreferences.putBoolean("voice_msg", enabled);
        }
    }

    public boolean isGroupRejected(String groupId) {
        // Linear search using equals over the ids loaded at construction.
        return rejectGroupIds.contains(groupId);
    }
}
