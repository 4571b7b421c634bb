/*
 * Part of the backend stand-in (see StubServer): the org tree and its people, a search over both,
 * the user's own profile edits, and the user's custom notice groups (seed/org.json).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OrgApi {
    /** The profile fields that a user may change on their own. */
    static final List<String> EDITABLE = Arrays.asList("celphone", "celphone_two", "celphone_three",
            "phone_cornet", "phone_cornet_two", "phone_cornet_three", "landline", "landline_cornet", "email",
            "photo_live");

    private OrgApi() {
    }

    static void register(StubServer server) {
        // One level of the tree: the orgs under parent_id (-1: the top) and the people of that org.
        server.route("orginfo", "getOrgInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                String parent = r.param("parent_id");
                JsonArray orgs = new JsonArray();
                for (JsonElement e : r.store.array("orgs")) {
                    if (e.getAsJsonObject().get("parent_id").getAsString().equals(parent)) {
                        orgs.add(org(r.store, e.getAsJsonObject()));
                    }
                }
                JsonArray users = new JsonArray();
                JsonObject org = r.store.find("orgs", "organization_id", parent);
                if (org != null) {
                    for (JsonElement id : org.getAsJsonArray("users")) {
                        users.add(user(r.store, r.store.find("users", "user_id", id.getAsString())));
                    }
                }
                return tree(orgs, users);
            }
        });
        // People (and, unless range is "user", orgs) whose name, pinyin or number holds the text.
        server.route("orginfo", "searchUsrOrOrgInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                String text = r.param("search") == null ? "" : r.param("search").trim().toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                if (!"user".equals(r.param("range"))) {
                    for (JsonElement e : r.store.array("orgs")) {
                        if (matches(e.getAsJsonObject(), text, "name")) {
                            found.add(org(r.store, e.getAsJsonObject()));
                        }
                    }
                }
                for (JsonElement e : r.store.array("users")) {
                    if (matches(e.getAsJsonObject(), text, "name", "pinyin", "student_number")) {
                        found.add(user(r.store, e.getAsJsonObject()));
                    }
                }
                return page(found, r);
            }
        });
        // The user's own profile: param is a json object of the changed fields.
        server.route("orginfo", "setUserInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject changes;
                try {
                    changes = JsonParser.parseString(r.param("param")).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new StubServer.ApiError(10004, "参数错误");
                }
                for (String field : changes.keySet()) {
                    if (!EDITABLE.contains(field)) {
                        throw new StubServer.ApiError(10004, "不能修改" + field);
                    }
                }
                for (String field : changes.keySet()) {
                    user.add(field.equals("photo_live") ? "head" : field, changes.get(field));
                }
                return "";
            }
        });
        server.route("orginfo", "getCustomGroupList", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonArray groups = new JsonArray();
                for (JsonElement e : r.store.array("custom_groups")) {
                    JsonObject group = e.getAsJsonObject();
                    if (group.get("owner").getAsString().equals(user.get("user_id").getAsString())) {
                        groups.add(NoticeApi.groupInfo(group));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("group_info", groups);
                return data;
            }
        });
        server.route("orginfo", "delCustomGroupInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.store.array("custom_groups").remove(ownGroup(r));
                return "";
            }
        });
        // The members of a custom group, a page of them: its orgs first, then its people.
        server.route("authority", "getAuthCustomGroupInfoLimit", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject group = ownGroup(r);
                List<JsonObject> members = new ArrayList<>();
                for (JsonElement id : group.getAsJsonArray("org")) {
                    members.add(org(r.store, r.store.find("orgs", "organization_id", id.getAsString())));
                }
                for (JsonElement id : group.getAsJsonArray("user")) {
                    members.add(user(r.store, r.store.find("users", "user_id", id.getAsString())));
                }
                JsonObject tree = page(members, r);
                tree.addProperty("orgCount", group.getAsJsonArray("org").size());
                tree.addProperty("userCount", group.getAsJsonArray("user").size());
                return tree;
            }
        });
        // Changes a custom group's members: type 1 removes those in group_num, 2 adds them.
        server.route("authority", "optCustomAuthorityGroupInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject group = ownGroup(r);
                JsonObject change;
                try {
                    change = JsonParser.parseString(r.param("group_num")).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new StubServer.ApiError(10004, "参数错误");
                }
                boolean add = "2".equals(r.param("type"));
                for (String kind : new String[]{"org", "user"}) {
                    JsonArray ids = group.getAsJsonArray(kind);
                    if (change.has(kind)) {
                        for (JsonElement id : change.getAsJsonArray(kind)) {
                            if (add && !ids.contains(id)) {
                                ids.add(id);
                            } else if (!add) {
                                ids.remove(id);
                            }
                        }
                    }
                }
                if (r.param("group_name") != null && !r.param("group_name").equals("null")) {
                    group.addProperty("group_name", r.param("group_name"));
                }
                return "";
            }
        });
    }

    /** The custom group that group_id names, which must be the caller's own. */
    static JsonObject ownGroup(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = r.requireUser();
        JsonObject group = r.store.find("custom_groups", "group_id", r.param("group_id"));
        if (group == null || !group.get("owner").getAsString().equals(user.get("user_id").getAsString())) {
            throw new StubServer.ApiError(10005, "分组不存在");
        }
        return group;
    }

    /** The rows from offset, at most limit of them, as a tree: orgs and users apart. */
    static JsonObject page(List<JsonObject> rows, StubServer.Request r) {
        int offset = Math.min(Math.max(number(r.param("offset"), 0), 0), rows.size());
        int limit = Math.max(number(r.param("limit"), rows.size()), 0);
        JsonArray orgs = new JsonArray();
        JsonArray users = new JsonArray();
        for (JsonObject o : rows.subList(offset, offset + Math.min(limit, rows.size() - offset))) {
            (o.has("user_id") ? users : orgs).add(o);
        }
        return tree(orgs, users);
    }

    static JsonObject tree(JsonArray orgs, JsonArray users) {
        JsonObject tree = new JsonObject();
        tree.add("org", orgs);
        tree.add("user", users);
        tree.addProperty("orgCount", orgs.size());
        tree.addProperty("userCount", users.size());
        return tree;
    }

    /** An org as the app sees it, with its path from the top of the tree down to itself. */
    static JsonObject org(Store store, JsonObject org) {
        JsonObject copy = new JsonObject();
        copy.add("organization_id", org.get("organization_id"));
        copy.add("name", org.get("name"));
        copy.add("type", org.get("type"));
        copy.add("org_path", path(store, org.get("organization_id").getAsString()));
        return copy;
    }

    /** A user as a member of the tree: with the path and name of their first org. */
    static JsonObject user(Store store, JsonObject user) {
        JsonObject copy = Store.publicUser(user);
        copy.remove("verify");
        copy.remove("skey");
        JsonArray orgs = user.getAsJsonArray("org");
        if (orgs != null && orgs.size() > 0) {
            String id = orgs.get(0).getAsJsonObject().get("organization_id").getAsString();
            copy.add("org_path", path(store, id));
            copy.add("org_name", orgs.get(0).getAsJsonObject().get("name"));
        }
        return copy;
    }

    static JsonArray path(Store store, String id) {
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject o = store.find("orgs", "organization_id", id); o != null;
                o = store.find("orgs", "organization_id", o.get("parent_id").getAsString())) {
            JsonObject step = new JsonObject();
            step.add("organization_id", o.get("organization_id"));
            step.add("name", o.get("name"));
            chain.add(0, step);
        }
        JsonArray path = new JsonArray();
        for (JsonObject step : chain) {
            path.add(step);
        }
        return path;
    }

    static boolean matches(JsonObject o, String text, String... fields) {
        if (text.isEmpty()) {
            return false;
        }
        for (String field : fields) {
            if (o.has(field) && o.get(field).getAsString().toLowerCase().contains(text)) {
                return true;
            }
        }
        return false;
    }

    static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
