/*
 * Lazily builds one Gson with the lenient adapters for int, long and double, each boxed and
 * primitive, plus a fixed date format. JsonServiceImpl and other callers share it through getGson.
 */
package com.prirarix.baselib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson shared by the Retrofit calls, with the lenient number adapters.
 */
public final class GsonProvider {
    private static Gson gson;

    private GsonProvider() {
    }

    public static synchronized Gson getGson() {
        if (gson == null) {
            // Each type is registered as both wrapper and primitive, because primitive fields
            // would otherwise bypass the lenient adapter. Dates must use the 24-hour yyyy-MM-dd
            // HH:mm:ss pattern.
            gson = new GsonBuilder()
                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                    .registerTypeAdapter(long.class, new LongTypeAdapter())
                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return gson;
    }
}
