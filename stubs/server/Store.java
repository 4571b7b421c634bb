/*
 * Part of the backend stand-in (see StubServer): its state, seeded from stubs/server/seed.json
 * and changed by the calls. The server answers one call at a time, so no call sees another's
 * half-done change.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Store {
    final JsonObject root;

    private Store(JsonObject root) {
        this.root = root;
    }

    /** The seed: seed.json, and the top-level keys of each file in seed/ (one file per area). */
    static Store load() throws IOException {
        JsonObject root = read(new File("stubs/server/seed.json"));
        File[] parts = new File("stubs/server/seed").listFiles();
        if (parts != null) {
            java.util.Arrays.sort(parts);
            for (File part : parts) {
                for (java.util.Map.Entry<String, JsonElement> e : read(part).entrySet()) {
                    root.add(e.getKey(), e.getValue());
                }
            }
        }
        return new Store(root);
    }

    private static JsonObject read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public JsonArray array(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    public JsonObject object(String name) {
        return root.getAsJsonObject(name);
    }

    /** The first element of the named array whose field equals the value. */
    public JsonObject find(String array, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : array(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** The user that a logged-in client names by aid (its user id) and verify (its session token). */
    JsonObject sessionUser(String aid, String verify) {
        JsonObject user = find("users", "user_id", aid);
        if (user == null || verify == null || !user.has("verify") || !verify.equals(user.get("verify").getAsString())) {
            return null;
        }
        return user;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A user as the app sees it: every field but the password. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }
}
