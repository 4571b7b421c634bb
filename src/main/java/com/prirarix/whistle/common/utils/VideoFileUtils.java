/*
 * One static method that puts a new record in front of a JSON array stored as a string in private
 * preferences, so index 0 is the newest entry.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Keeps a list of the videos the user recorded: path, time and media info, newest first.
 */
public final class VideoFileUtils {
    static final String PREFS = "video_records";
    static final String KEY = "records";

    private VideoFileUtils() {
    }

    public static void saveVideoRecord(Context context, String path, long time, Object mediaInfo) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        // With no stored value, a new array is started; a stored value has to be a JSON array, or
        // parsing throws.
        JsonArray records = TextUtils.isEmpty(json) ? new JsonArray() : new JsonParser().parse(json).getAsJsonArray();
        JsonObject record = new JsonObject();
        record.addProperty("path", path);
        record.addProperty("time", time);
        // The media info is turned into JSON with the shared Gson instance, so any object that
        // Gson can serialise is accepted.
        record.add("info", WhistleUtils.gson.toJsonTree(mediaInfo));
        // A new array is built so that the new record comes ahead of all older ones.
        JsonArray updated = new JsonArray();
        updated.add(record);
        updated.addAll(records);
        // commit writes synchronously, so the list is saved before this method returns.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, updated.toString()).commit();
    }
}
