/*
 * Part of the backend stand-in (see StubServer): gifts and points. The gifts users sent each other
 * and the points tasks earned are kept in the store (seeded from seed/gifts.json); a user's score
 * is what the tasks earned less the price of the gifts sent. Lists are newest first and paged by
 * offset and limit.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class GiftApi {
    private GiftApi() {
    }

    static void register(StubServer server) {
        server.route("gift", "getScore", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                String me = r.requireUser().get("user_id").getAsString();
                int score = 0;
                for (JsonObject task : select(r.store.array("score_tasks"), "user_id", me)) {
                    score += task.get("score").getAsInt();
                }
                for (JsonObject gift : select(r.store.array("gifts"), "from", me)) {
                    score -= gift.get("price").getAsInt();
                }
                int unread = 0;
                for (JsonObject gift : select(r.store.array("gifts"), "to", me)) {
                    unread += gift.get("readed").getAsBoolean() ? 0 : 1;
                }
                JsonObject data = new JsonObject();
                data.addProperty("score", String.valueOf(score));
                data.addProperty("unread_count", unread);
                return data;
            }
        });
        // type "" gives the points earned (task_list), "out" the gifts paid with points (send_list).
        server.route("gift", "getScoreList", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                String me = r.requireUser().get("user_id").getAsString();
                JsonObject data = new JsonObject();
                if ("out".equals(r.param("type"))) {
                    data.add("send_list", gifts(r, page(r, select(r.store.array("gifts"), "from", me)), "to"));
                } else {
                    JsonArray tasks = new JsonArray();
                    for (JsonObject task : page(r, select(r.store.array("score_tasks"), "user_id", me))) {
                        JsonObject item = new JsonObject();
                        item.add("task_type", task.get("task_type"));
                        item.add("create_time", task.get("create_time"));
                        item.add("score", task.get("score"));
                        tasks.add(item);
                    }
                    data.add("task_list", tasks);
                }
                return data;
            }
        });
        // The gifts sent to this user; a page once listed counts as read.
        server.route("gift", "getUserRecvGift", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                String me = r.requireUser().get("user_id").getAsString();
                List<JsonObject> page = page(r, select(r.store.array("gifts"), "to", me));
                JsonObject data = new JsonObject();
                data.add("recv_list", gifts(r, page, "from"));
                for (JsonObject gift : page) {
                    gift.addProperty("readed", true);
                }
                return data;
            }
        });
        server.route("gift", "getUserSendGift", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                String me = r.requireUser().get("user_id").getAsString();
                JsonObject data = new JsonObject();
                data.add("send_list", gifts(r, page(r, select(r.store.array("gifts"), "from", me)), "to"));
                return data;
            }
        });
    }

    /** The entries whose field equals the value, newest first. */
    private static List<JsonObject> select(JsonArray array, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                found.add(e.getAsJsonObject());
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong());
            }
        });
        return found;
    }

    private static List<JsonObject> page(StubServer.Request r, List<JsonObject> all) throws StubServer.ApiError {
        int offset;
        int limit;
        try {
            offset = Integer.parseInt(r.param("offset"));
            limit = Integer.parseInt(r.param("limit"));
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(10008, "分页参数错误");
        }
        return all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
    }

    /** The gifts as the app reads them, su_info being the user named by otherField. */
    private static JsonArray gifts(StubServer.Request r, List<JsonObject> gifts, String otherField) {
        JsonArray items = new JsonArray();
        for (JsonObject gift : gifts) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"recv_gift_id", "name", "image", "price", "create_time", "readed"}) {
                item.add(key, gift.get(key));
            }
            JsonObject other = r.store.find("users", "user_id", gift.get(otherField).getAsString());
            JsonObject info = new JsonObject();
            info.add("user_id", other.get("user_id"));
            info.add("name", other.get("name"));
            info.add("head", other.get("head"));
            item.add("su_info", info);
            items.add(item);
        }
        return items;
    }
}
