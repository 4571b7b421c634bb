/*
 * Lenient readers and a writer over org.json. Every getter starts from opt, which turns a null
 * object, a null key, a missing key or a JSON null into null. The getter then converts what it
 * finds: numbers from strings, booleans from 1/0 text, and objects or arrays from embedded JSON
 * text. getList builds on getJSONArray and converts each element by the requested class, using a
 * type's CREATOR through reflection for JsonSerializable items.
 */
package com.prirarix.baselib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * org.json access that does not throw: a missing key, a JSON null or a null object give the
 * default (null for objects and strings).
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    private static Object opt(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSONObject.NULL, so that sentinel never
        // reaches the callers.
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.opt(key);
    }

    public static String getString(JSONObject json, String key) {
        Object value = opt(json, key);
        // Any non-null value becomes text: the number 5 gives "5" and an object gives its JSON
        // text.
        return value == null ? null : value.toString();
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        Object value = opt(json, key);
        if (value instanceof Number) {
            // Numbers are truncated, so 3.9 gives 3; a Long beyond the int range wraps through
            // intValue.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Text is read as a double first, so "3.9" gives 3, while "abc" or "" gives the
                // default.
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Accepts true/false, "true"/"false" and the numbers 1/0.
     */
    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        Object value = opt(json, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number counts as true, but 0.5 truncates to 0 and counts as false.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only these spellings count; "yes" or "2" fall through to the default.
            if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * The value as an object, also when it was sent as JSON text; null otherwise.
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        Object value = opt(json, key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        // A string holding an object, such as {"a":1}, is parsed. Invalid text or any other type
        // yields null.
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        Object value = opt(json, key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads an array into a list of the given type: String, Integer, Long, Double, Boolean,
     * JSONObject, or a JsonSerializable with a CREATOR. Null when there is no array.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(JSONObject json, String key, Class<T> type) {
        JSONArray array = getJSONArray(json, key);
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // JSON null elements become null entries, so the list keeps the array's length and
            // positions.
            Object item = array.isNull(i) ? null : array.opt(i);
            if (item == null) {
                list.add(null);
            } else if (type == String.class) {
                list.add((T) item.toString());
            } else if (type == Integer.class) {
                // The opt conversions follow org.json: text that is no number reads as 0, or as
                // NaN for Double, and as false for Boolean.
                list.add((T) Integer.valueOf(array.optInt(i)));
            } else if (type == Long.class) {
                list.add((T) Long.valueOf(array.optLong(i)));
            } else if (type == Double.class) {
                list.add((T) Double.valueOf(array.optDouble(i)));
            } else if (type == Boolean.class) {
                list.add((T) Boolean.valueOf(array.optBoolean(i)));
            } else if (JsonSerializable.class.isAssignableFrom(type) && item instanceof JSONObject) {
                list.add(createFromJson(type, (JSONObject) item));
            } else {
                // For other types the element is cast as it is, so a mismatch, such as JSONObject
                // requested for an array of numbers, throws ClassCastException.
                list.add(type.cast(item));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T> T createFromJson(Class<T> type, JSONObject item) {
        try {
            // CREATOR must be a public static field. A missing or inaccessible one becomes an
            // IllegalArgumentException that names the class.
            JsonSerializable.Creator<T> creator =
                    (JsonSerializable.Creator<T>) type.getField("CREATOR").get(null);
            return creator.createFromJsonObject(item);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException(type.getName() + " has no public CREATOR", e);
        }
    }

    /**
     * Sets key to value; a null value removes the key.
     */
    public static void put(JSONObject json, String key, Object value) {
        // A null object or null key is ignored without error.
        if (json == null || key == null) {
            return;
        }
        try {
            // A NaN or infinite number makes org.json throw JSONException, which is printed and
            // leaves the object unchanged.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
