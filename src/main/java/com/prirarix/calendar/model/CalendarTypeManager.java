/*
 * Keeps the calendar types as one shared instance over private preferences, with names and colours
 * saved as separate JSON arrays. Until a list is first saved, reads return a fresh copy of the
 * four defaults. Because a type is identified by its position, the name list and the colour list
 * must be saved together and kept the same length. The update methods change only the list they
 * are passed, so a save has to follow for the change to last.
 */
package com.prirarix.calendar.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The calendar types: parallel lists of names and colours kept in preferences. An agenda's type is
 * its type's position in these lists. The first four are the default types: the system calendar,
 * the user's own calendar, agendas from notices and birthdays; the user adds up to six in all.
 */
public final class CalendarTypeManager {
    private static final String PREFS = "calendar_type_prefs";
    private static final String KEY_NAMES = "custom_name_list";
    private static final String KEY_COLORS = "custom_color_list";
    private static final List<String> DEFAULT_NAMES = Arrays.asList("系统日历", "我的日历", "通知日历", "生日");
    private static final List<String> DEFAULT_COLORS = Arrays.asList("#4A90E2", "#55C494", "#FFD079", "#FF999B");
    private static final List<String> ALL_COLORS = Arrays.asList(
            "#4A90E2", "#55C494", "#FFD079", "#FF999B", "#9B7FE6", "#50C8E6",
            "#F5A623", "#7ED321", "#BD10E0", "#FF6F61", "#417505", "#8B572A");

    /**
     * Created on first use and kept for the life of the process.
     */
    private static CalendarTypeManager instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private CalendarTypeManager(Context context) {
        // The application context is held rather than the caller's, so the singleton does not keep
        // an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized CalendarTypeManager getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarTypeManager(context);
        }
        return instance;
    }

    public List<String> getDefaultNameList() {
        // Returns a new copy, so callers may change it without touching the defaults.
        return new ArrayList<>(DEFAULT_NAMES);
    }

    /**
     * Every colour a type can take.
     */
    public List<String> getAllTypeColorList() {
        return new ArrayList<>(ALL_COLORS);
    }

    public List<String> getCustomNameList() {
        // Falls back to the default names when nothing is saved yet.
        return load(KEY_NAMES, DEFAULT_NAMES);
    }

    public List<String> getCustomColorList() {
        return load(KEY_COLORS, DEFAULT_COLORS);
    }

    public void saveCustomNameList(List<String> names) {
        prefs.edit().putString(KEY_NAMES, gson.toJson(names)).apply();
    }

    public void saveCustomColorList(List<String> colors) {
        prefs.edit().putString(KEY_COLORS, gson.toJson(colors)).apply();
    }

    /**
     * Changes the list in memory only; saveCustomNameList must be called afterwards to keep the
     * change.
     */
    public void updateNameItem(List<String> names, int index, String name) {
        names.set(index, name);
    }

    public void updateColorItem(List<String> colors, int index, String color) {
        colors.set(index, color);
    }

    /**
     * A missing key gives a mutable copy of the defaults. Otherwise the saved JSON is parsed, and
     * the anonymous TypeToken subclass keeps the List<String> element type so that Gson builds
     * strings.
     */
    private List<String> load(String key, List<String> defaults) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return new ArrayList<>(defaults);
        }
        return gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
