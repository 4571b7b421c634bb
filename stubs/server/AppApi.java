/*
 * Part of the backend stand-in (see StubServer): the school's apps and each user's share of them.
 * State (seed/apps.json): the apps, the recommended ones, per user ("app_users") the apps added
 * ("apps", in the user's order), the ones on the home page ("home", in order), the cards with
 * their sort, the subscriptions and the recommendations taken off; the comments; per school the
 * home gallery and picture. An app whose status is "disabled" answers 60082 and leaves the lists.
 * Popularity grows with each opening, an app's score is the average of its comments.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class AppApi {
    /** The most apps that the home page shows. */
    static final int MAX_HOME_APPS = 11;

    private AppApi() {
    }

    static void register(StubServer server) {
        // The school's apps a page at a time: all open ones, or those that can be subscribed to,
        // by category, most popular or newest first.
        server.route("app", "opening", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                boolean subscription = "subscription".equals(r.param("list_type"));
                String category = r.param("category");
                List<JsonObject> apps = new ArrayList<>();
                for (JsonObject app : openApps(r.store)) {
                    if (subscription && !app.has("subscription")) {
                        continue;
                    }
                    if (category != null && !"all".equals(category) && !category.equals(str(app, "category"))) {
                        continue;
                    }
                    apps.add(app);
                }
                final boolean byTime = "time".equals(r.param("type"));
                Collections.sort(apps, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return byTime ? Long.compare(b.get("cs_mtime").getAsLong(), a.get("cs_mtime").getAsLong())
                                : Integer.compare(popularity(b), popularity(a));
                    }
                });
                JsonObject data = page(r, apps, user);
                int newApps = 0;
                for (JsonObject app : apps) {
                    newApps += app.get("isNewApp").getAsInt();
                }
                data.addProperty("new_app_count", newApps);
                return data;
            }
        });
        // Apps whose name holds the text: the open ones, those that can be subscribed to, or
        // (type card) those that have a card.
        server.route("app", "search", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                String name = r.param("name") == null ? "" : r.param("name").toLowerCase(Locale.ROOT);
                boolean cards = "card".equals(r.param("type"));
                boolean subscription = "subscription".equals(r.param("list_type"));
                JsonArray found = new JsonArray();
                for (JsonObject app : openApps(r.store)) {
                    if (name.isEmpty() || !str(app, "app_name").toLowerCase(Locale.ROOT).contains(name)
                            || (cards && str(app, "card_url").isEmpty())
                            || (!cards && subscription && !app.has("subscription"))) {
                        continue;
                    }
                    found.add(view(r.store, app, user));
                }
                return apps(found, found.size());
            }
        });
        server.route("app", "detail", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                return view(r.store, usableApp(r.store, r.param("app_id")), user);
            }
        });
        // An opening of an app: it counts towards its popularity. An app with a notice asks the
        // client to show it.
        server.route("app", "setAppPV", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                JsonObject app = usableApp(r.store, r.param("app_id"));
                app.addProperty("popularity", String.valueOf(popularity(app) + 1));
                JsonObject data = new JsonObject();
                data.addProperty("alert", str(app, "notice").isEmpty() ? 0 : 1);
                data.addProperty("notice", str(app, "notice"));
                return data;
            }
        });
        // The new order of the user's apps (data: [{sort, app_id}], the higher sort first) and
        // the apps taken away (del: [{"app_id":[ids]}]).
        server.route("app", "sortApp", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                remove(mine, deletedIds(r.param("del")));
                List<String> order = sortedIds(r.param("data"));
                JsonArray apps = new JsonArray();
                for (String id : order) {
                    if (contains(mine.getAsJsonArray("apps"), id)) {
                        apps.add(id);
                    }
                }
                for (JsonElement id : mine.getAsJsonArray("apps")) {
                    if (!contains(apps, id.getAsString())) {
                        apps.add(id);
                    }
                }
                mine.add("apps", apps);
                return "";
            }
        });
        server.route("app", "cancelRecommend", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                String id = usableApp(r.store, r.param("app_id")).get("app_id").getAsString();
                if (!contains(mine.getAsJsonArray("cancelled_recommend"), id)) {
                    mine.getAsJsonArray("cancelled_recommend").add(id);
                }
                return "";
            }
        });
        server.route("app", "reCancelRecommend", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                String id = usableApp(r.store, r.param("app_id")).get("app_id").getAsString();
                drop(mine.getAsJsonArray("cancelled_recommend"), id);
                return "";
            }
        });
        server.route("app", "subscribe", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                JsonObject app = usableApp(r.store, r.param("app_id"));
                if (!app.has("subscription")) {
                    throw new StubServer.ApiError(10006, "该应用不能订阅");
                }
                if ("fixed".equals(str(app, "subscription"))) {
                    throw new StubServer.ApiError(10007, "该应用的订阅不能更改");
                }
                String id = app.get("app_id").getAsString();
                drop(mine.getAsJsonArray("subscribed"), id);
                if ("1".equals(r.param("subscribe"))) {
                    mine.getAsJsonArray("subscribed").add(id);
                }
                return "";
            }
        });
        // The apps that the user follows: those subscribed to and those that every user follows.
        server.route("app", "GetFollowAppList", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                List<JsonObject> followed = new ArrayList<>();
                for (JsonObject app : openApps(r.store)) {
                    if (subscriptionOf(r.store, app, user) > 0) {
                        followed.add(app);
                    }
                }
                return page(r, followed, user);
            }
        });

        // Cards: those on the user's home page, the higher sort first, and those not there yet.
        server.route("app", "collectCard", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                List<JsonObject> cards = new ArrayList<>();
                for (JsonElement e : mine(r.store, user).getAsJsonArray("cards")) {
                    cards.add(e.getAsJsonObject());
                }
                Collections.sort(cards, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Integer.compare(b.get("sort").getAsInt(), a.get("sort").getAsInt());
                    }
                });
                JsonArray list = new JsonArray();
                for (JsonObject card : cards) {
                    JsonObject app = app(r.store, card.get("app_id").getAsString());
                    if (app != null && !disabled(app)) {
                        JsonObject item = view(r.store, app, user);
                        item.add("sort", card.get("sort"));
                        list.add(item);
                    }
                }
                return cardList(list);
            }
        });
        server.route("app", "uncollectCard", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonArray list = new JsonArray();
                for (JsonObject app : openApps(r.store)) {
                    if (!str(app, "card_url").isEmpty() && card(mine(r.store, user), app.get("app_id").getAsString()) == null) {
                        list.add(view(r.store, app, user));
                    }
                }
                return cardList(list);
            }
        });
        server.route("app", "addCard", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                JsonObject app = usableApp(r.store, r.param("app_id"));
                if (str(app, "card_url").isEmpty()) {
                    throw new StubServer.ApiError(10008, "该应用没有卡片");
                }
                String id = app.get("app_id").getAsString();
                JsonObject card = card(mine, id);
                if (card == null) {
                    card = new JsonObject();
                    card.addProperty("app_id", id);
                    mine.getAsJsonArray("cards").add(card);
                }
                card.addProperty("sort", parseInt(r.param("sort"), 0));
                return "";
            }
        });
        server.route("app", "delCard", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                String id = usableApp(r.store, r.param("app_id")).get("app_id").getAsString();
                JsonObject card = card(mine, id);
                if (card != null) {
                    mine.getAsJsonArray("cards").remove(card);
                }
                return "";
            }
        });
        // The new sort of the cards: data [{sort, app_id}].
        server.route("app", "sortCard", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                for (JsonElement e : parseArray(r.param("data"))) {
                    JsonObject entry = e.getAsJsonObject();
                    JsonObject card = card(mine, entry.get("app_id").getAsString());
                    if (card != null) {
                        card.addProperty("sort", parseInt(entry.get("sort").getAsString(), 0));
                    }
                }
                return "";
            }
        });

        // The user's apps ("collection": all of them, main_data those on the home page) and the
        // recommended ones; new_count counts the apps recommended after begin_time.
        server.route("collection", "list", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject mine = mine(r.store, user);
                JsonArray all = views(r.store, mine.getAsJsonArray("apps"), user);
                JsonObject collection = apps(all, all.size());
                collection.addProperty("count", openApps(r.store).size());
                collection.add("main_data", views(r.store, mine.getAsJsonArray("home"), user));
                long since = parseLong(r.param("begin_time"), Long.MAX_VALUE);
                JsonArray recommended = new JsonArray();
                int newCount = 0;
                for (JsonElement e : r.store.array("recommend_apps")) {
                    JsonObject app = app(r.store, e.getAsJsonObject().get("app_id").getAsString());
                    if (app != null && !disabled(app)) {
                        recommended.add(view(r.store, app, user));
                        if (e.getAsJsonObject().get("time").getAsLong() > since) {
                            newCount++;
                        }
                    }
                }
                JsonObject recommend = apps(recommended, recommended.size());
                recommend.addProperty("new_count", newCount);
                JsonObject data = new JsonObject();
                data.add("collection", collection);
                data.add("recommend", recommend);
                int newApps = 0;
                for (JsonObject app : openApps(r.store)) {
                    newApps += app.get("isNewApp").getAsInt();
                }
                data.addProperty("new_app_count", newApps);
                return data;
            }
        });
        // Adds an app to the user's apps, at the end, and to the home page while it has room.
        server.route("collection", "add", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                String id = usableApp(r.store, r.param("app_id")).get("app_id").getAsString();
                if (!contains(mine.getAsJsonArray("apps"), id)) {
                    mine.getAsJsonArray("apps").add(id);
                    if (mine.getAsJsonArray("home").size() < MAX_HOME_APPS) {
                        mine.getAsJsonArray("home").add(id);
                    }
                }
                return "";
            }
        });
        server.route("collection", "remove", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                List<String> ids = new ArrayList<>();
                ids.add(r.param("app_id"));
                remove(mine, ids);
                return "";
            }
        });
        // The home page's apps in their new order (data: [{sort, app_id}], the higher sort first),
        // and the apps taken away from the user (del: their ids, comma separated).
        server.route("collection", "addMain", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject mine = mine(r.store, r.requireUser());
                remove(mine, deletedIds(r.param("del")));
                List<String> order = sortedIds(r.param("data"));
                if (order.size() > MAX_HOME_APPS) {
                    throw new StubServer.ApiError(10009, "首页最多添加" + MAX_HOME_APPS + "个应用");
                }
                JsonArray home = new JsonArray();
                for (String id : order) {
                    JsonObject app = app(r.store, id);
                    if (app == null || disabled(app)) {
                        continue;
                    }
                    home.add(id);
                    if (!contains(mine.getAsJsonArray("apps"), id)) {
                        mine.getAsJsonArray("apps").add(id);
                    }
                }
                mine.add("home", home);
                return "";
            }
        });

        // Comments, the newest first, with the name of their writer.
        server.route("comment", "list", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                String id = r.param("app_id");
                List<JsonObject> comments = comments(r.store, id);
                Collections.reverse(comments);
                int offset = parseInt(r.param("offset"), 0);
                int limit = parseInt(r.param("limit"), 20);
                JsonArray list = new JsonArray();
                for (int i = offset; i < comments.size() && i < offset + limit; i++) {
                    JsonObject comment = comments.get(i);
                    JsonObject writer = r.store.find("users", "user_id", comment.get("user_id").getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("name", writer == null ? "" : writer.get("name").getAsString());
                    item.add("comment", comment.get("comment"));
                    item.add("score", comment.get("score"));
                    item.add("create_time", comment.get("create_time"));
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", comments.size());
                data.add("list_data", list);
                return data;
            }
        });
        // A comment (url-encoded by the client) with a score from 1 to 5; one a user for each app.
        server.route("comment", "add", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject app = usableApp(r.store, r.param("app_id"));
                String text;
                try {
                    text = URLDecoder.decode(r.param("comment") == null ? "" : r.param("comment"), "UTF-8").trim();
                } catch (Exception e) {
                    throw new StubServer.ApiError(10010, "评论内容有误");
                }
                int score = parseInt(r.param("score"), 0);
                if (text.isEmpty()) {
                    throw new StubServer.ApiError(10011, "请输入评论内容");
                }
                if (score < 1 || score > 5) {
                    throw new StubServer.ApiError(10012, "请为应用评分");
                }
                for (JsonObject earlier : comments(r.store, app.get("app_id").getAsString())) {
                    if (earlier.get("user_id").getAsString().equals(user.get("user_id").getAsString())) {
                        throw new StubServer.ApiError(60028, "您已评论过该应用");
                    }
                }
                JsonObject comment = new JsonObject();
                comment.add("app_id", app.get("app_id"));
                comment.add("user_id", user.get("user_id"));
                comment.addProperty("comment", text);
                comment.addProperty("score", score);
                comment.addProperty("create_time", System.currentTimeMillis() / 1000);
                r.store.array("comments").add(comment);
                return "";
            }
        });

        // The school's home page pictures, and its picture for the older home page.
        server.route("orginfo", "getGallery", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                JsonObject galleries = r.store.object("galleries");
                JsonObject data = new JsonObject();
                String school = r.param("school");
                data.add("carousel_gallery", school != null && galleries.has(school)
                        ? galleries.get(school) : new JsonArray());
                return data;
            }
        });
        server.route("orginfo", "getSchoolPic", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                JsonObject pictures = r.store.object("school_pics");
                String school = r.param("school");
                return school != null && pictures.has(school) ? pictures.get(school).getAsString() : "";
            }
        });
    }

    /** The school's apps that are not disabled, in the seed's order. */
    static List<JsonObject> openApps(Store store) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement e : store.array("apps")) {
            if (!disabled(e.getAsJsonObject())) {
                apps.add(e.getAsJsonObject());
            }
        }
        return apps;
    }

    static JsonObject app(Store store, String id) {
        return store.find("apps", "app_id", id);
    }

    /** The app that a call names; a disabled app answers 60082, the gate the client handles. */
    static JsonObject usableApp(Store store, String id) throws StubServer.ApiError {
        JsonObject app = app(store, id);
        if (app == null) {
            throw new StubServer.ApiError(10004, "应用不存在");
        }
        if (disabled(app)) {
            throw new StubServer.ApiError(60082, "该应用已停用");
        }
        return app;
    }

    static boolean disabled(JsonObject app) {
        return "disabled".equals(str(app, "status"));
    }

    /** The user's share of the apps; a user without one starts with none. */
    static JsonObject mine(Store store, JsonObject user) {
        JsonObject all = store.object("app_users");
        String id = user.get("user_id").getAsString();
        if (!all.has(id)) {
            JsonObject mine = new JsonObject();
            for (String list : new String[]{"apps", "home", "cards", "subscribed", "cancelled_recommend"}) {
                mine.add(list, new JsonArray());
            }
            all.add(id, mine);
        }
        return all.getAsJsonObject(id);
    }

    /** An app as the user sees it, with the user's flags and the score of its comments. */
    static JsonObject view(Store store, JsonObject app, JsonObject user) {
        JsonObject mine = mine(store, user);
        String id = app.get("app_id").getAsString();
        JsonObject item = app.deepCopy();
        item.remove("status");
        item.remove("subscription");
        item.remove("notice");
        item.addProperty("iscollection", contains(mine.getAsJsonArray("apps"), id) ? 1 : 0);
        boolean recommended = false;
        for (JsonElement e : store.array("recommend_apps")) {
            recommended |= id.equals(e.getAsJsonObject().get("app_id").getAsString());
        }
        item.addProperty("isRecommend", recommended);
        item.addProperty("isCanelRecomend", contains(mine.getAsJsonArray("cancelled_recommend"), id));
        item.addProperty("issubscription", subscriptionOf(store, app, user));
        item.addProperty("isAddCard", card(mine, id) != null);
        float sum = 0;
        List<JsonObject> comments = comments(store, id);
        for (JsonObject comment : comments) {
            sum += comment.get("score").getAsInt();
        }
        JsonObject score = new JsonObject();
        score.addProperty("average", comments.isEmpty() ? 0 : sum / comments.size());
        item.add("score", score);
        return item;
    }

    /** 1 subscribed, 0 not, 2 followed by every user (no choice); an app without subscriptions 0. */
    static int subscriptionOf(Store store, JsonObject app, JsonObject user) {
        if ("fixed".equals(str(app, "subscription"))) {
            return 2;
        }
        return app.has("subscription") && contains(mine(store, user).getAsJsonArray("subscribed"),
                app.get("app_id").getAsString()) ? 1 : 0;
    }

    static JsonArray views(Store store, JsonArray ids, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject app = app(store, id.getAsString());
            if (app != null && !disabled(app)) {
                list.add(view(store, app, user));
            }
        }
        return list;
    }

    static JsonObject page(StubServer.Request r, List<JsonObject> apps, JsonObject user) {
        int offset = parseInt(r.param("offset"), 0);
        int limit = parseInt(r.param("limit"), 20);
        JsonArray list = new JsonArray();
        for (int i = offset; i < apps.size() && i < offset + limit; i++) {
            list.add(view(r.store, apps.get(i), user));
        }
        return apps(list, apps.size());
    }

    static JsonObject apps(JsonArray list, int total) {
        JsonObject data = new JsonObject();
        data.addProperty("total", total);
        data.addProperty("count", list.size());
        int newCount = 0;
        for (JsonElement e : list) {
            newCount += e.getAsJsonObject().get("isNewApp").getAsInt();
        }
        data.addProperty("new_count", newCount);
        data.add("list_data", list);
        return data;
    }

    static JsonObject cardList(JsonArray list) {
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.add("list_data", list);
        return data;
    }

    static JsonObject card(JsonObject mine, String id) {
        for (JsonElement e : mine.getAsJsonArray("cards")) {
            if (id.equals(e.getAsJsonObject().get("app_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> comments(Store store, String id) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement e : store.array("comments")) {
            if (e.getAsJsonObject().get("app_id").getAsString().equals(id)) {
                comments.add(e.getAsJsonObject());
            }
        }
        return comments;
    }

    /** Takes the apps away from the user: from the apps and from the home page. */
    static void remove(JsonObject mine, List<String> ids) {
        for (String id : ids) {
            drop(mine.getAsJsonArray("apps"), id);
            drop(mine.getAsJsonArray("home"), id);
        }
    }

    /** The ids of data [{sort, app_id}], the higher sort first. */
    static List<String> sortedIds(String data) throws StubServer.ApiError {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : parseArray(data)) {
            entries.add(e.getAsJsonObject());
        }
        Collections.sort(entries, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(parseInt(b.get("sort").getAsString(), 0), parseInt(a.get("sort").getAsString(), 0));
            }
        });
        List<String> ids = new ArrayList<>();
        for (JsonObject entry : entries) {
            ids.add(entry.get("app_id").getAsString());
        }
        return ids;
    }

    /** The ids of del: either [{"app_id":[ids]}] or ids separated by commas. */
    static List<String> deletedIds(String del) throws StubServer.ApiError {
        List<String> ids = new ArrayList<>();
        if (del == null || del.trim().isEmpty()) {
            return ids;
        }
        if (del.trim().startsWith("[")) {
            for (JsonElement e : parseArray(del)) {
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("app_id")) {
                    ids.add(id.getAsString());
                }
            }
        } else {
            for (String id : del.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    static JsonArray parseArray(String json) throws StubServer.ApiError {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(10013, "参数错误");
        }
    }

    static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    static void drop(JsonArray ids, String id) {
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (ids.get(i).getAsString().equals(id)) {
                ids.remove(i);
            }
        }
    }

    static int popularity(JsonObject app) {
        return parseInt(str(app, "popularity"), 0);
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
