/*
 * Gson adapter for Double that accepts loose server JSON. Numbers, numeric strings and booleans
 * all become values, and unparseable text becomes 0.
 */
package com.prirarix.baselib.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lenient double adapter: numbers may come as strings or "". Text that is no number reads as 0;
 * JSON null stays null, so a primitive field keeps its default.
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        // Null must be consumed with nextNull, or the reader would stay on the token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (in.peek() == JsonToken.BOOLEAN) {
            // Booleans map to 1 and 0.
            return in.nextBoolean() ? 1d : 0d;
        }
        try {
            // nextString also reads a JSON number as text. "3.5" gives 3.5, while "" and "abc"
            // give 0. An object or array here throws IllegalStateException, which is not caught.
            return Double.valueOf(in.nextString().trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
