/*
 * Gson adapter for Integer that accepts numbers, numeric strings, decimals and booleans, and falls
 * back to 0 for text that is no number.
 */
package com.prirarix.baselib.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lenient int adapter: the server sends numbers also as strings, "" or decimals. Text that is no
 * number reads as 0; JSON null stays null, so a primitive field keeps its default.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (in.peek() == JsonToken.BOOLEAN) {
            // Booleans map to 1 and 0.
            return in.nextBoolean() ? 1 : 0;
        }
        // nextString also returns a JSON number as its text, and trimming lets " 12 " parse.
        String text = in.nextString().trim();
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            try {
                // Decimal text fails Integer.valueOf and is truncated by the cast: "3.7" gives 3
                // and "-2.9" gives -2. A value beyond the int range is clamped by the cast.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
