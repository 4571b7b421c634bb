/*
 * Part of the backend stand-in (see StubServer): notices. State (seed/notices.json): the
 * authorities that let a user publish ("authorities": user_id, authority_id, authority_name and
 * the org it reaches), the notices ("notices": sender, title, content, receipt options, the
 * receivers, who has not fetched it yet ("pending"), who has read it, the receipts and the SMS that
 * failed; msg_type 3 makes it a system message); the org tree and the custom receiver groups are
 * OrgApi's.
 * Texts are kept plain; the ones the app sends and reads URL-encoded (title, msg_content,
 * receipt_opt_json, receipt_opt_info) are decoded on the way in and encoded on the way out. Times
 * are seconds. Receivers named by org are that org's users and those of the orgs below it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.Set;

final class NoticeApi {
    private NoticeApi() {
    }

    static void register(StubServer server) {
        // What the user may publish to: isAuthor 1 when the user holds an authority.
        server.route("authority", "getUsrAuthority", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonArray authorities = new JsonArray();
                for (JsonElement e : r.store.array("authorities")) {
                    JsonObject authority = e.getAsJsonObject();
                    if (authority.get("user_id").getAsString().equals(id(user))) {
                        JsonObject copy = authority.deepCopy();
                        copy.remove("user_id");
                        authorities.add(copy);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("flag", 1);
                data.addProperty("isAuthor", authorities.size() > 0 ? 1 : 0);
                data.add("authority", authorities);
                data.add("defaultOrg", new JsonArray());
                data.addProperty("sms_flag", 0);
                data.addProperty("can_sms", 0);
                return data;
            }
        });
        server.route("authority", "sendAuthMsgInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject named = JsonParser.parseString(r.param("recv_auth_user_list")).getAsJsonObject();
                Set<String> receivers = receivers(r.store, named, id(user));
                if (receivers.isEmpty()) {
                    throw new StubServer.ApiError(60010, "请选择收信人");
                }
                long now = System.currentTimeMillis() / 1000;
                boolean scheduled = "0".equals(r.param("isSendFlag"));
                JsonObject notice = new JsonObject();
                notice.addProperty("msg_id", String.valueOf(nextId(r.store)));
                notice.addProperty("send_uid", id(user));
                notice.addProperty("title", decode(r.param("title")));
                notice.addProperty("msg_content", decode(r.param("msg_content")));
                notice.addProperty("msgTitle", r.param("msgTitle"));
                notice.addProperty("create_time", now);
                notice.addProperty("send_time", scheduled ? Long.parseLong(r.param("send_time")) : now);
                notice.addProperty("isSendFlag", scheduled ? 0 : 1);
                notice.addProperty("is_receipt", number(r.param("is_receipt")));
                notice.addProperty("receipt_opt_json", decode(r.param("receipt_opt_json")));
                notice.addProperty("is_authoritative", number(r.param("is_authoritative")));
                notice.addProperty("sms_content", r.param("sms_content"));
                JsonArray list = new JsonArray();
                for (String receiver : receivers) {
                    list.add(receiver);
                }
                notice.add("receivers", list);
                notice.add("pending", list.deepCopy());
                notice.add("read", new JsonArray());
                notice.add("receipts", new JsonArray());
                notice.add("sms_failed", new JsonArray());
                r.store.array("notices").add(notice);
                return messages(view(r.store, notice, user));
            }
        });
        // The pushes that missed the device go again (PushApi), and the reply names the notices that
        // have not reached the user yet, timed ones once their time has come; the app fetches each
        // with getMsgInfo.
        server.route("orginfo", "reSendMsgInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                PushApi.resend(r, user);
                long now = System.currentTimeMillis() / 1000;
                JsonArray ids = new JsonArray();
                for (JsonElement e : r.store.array("notices")) {
                    JsonObject notice = e.getAsJsonObject();
                    if (notice.getAsJsonArray("pending").contains(user.get("user_id"))
                            && notice.get("send_time").getAsLong() <= now) {
                        ids.add(notice.get("msg_id"));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("msg_ids", ids);
                return data;
            }
        });
        // A notice as its sender or one of its receivers sees it; a receiver has now fetched it.
        server.route("orginfo", "getMsgInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject notice = visible(r.store, r.param("msg_id"), user);
                notice.getAsJsonArray("pending").remove(user.get("user_id"));
                return messages(view(r.store, notice, user));
            }
        });
        // A receiver has read the notice; the reply is how many receivers have.
        server.route("orginfo", "setMsgReadState", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject notice = received(r.store, r.param("msg_id"), user);
                JsonArray read = notice.getAsJsonArray("read");
                if (!read.contains(user.get("user_id"))) {
                    read.add(user.get("user_id"));
                }
                return read.size();
            }
        });
        // The sender's view of who is in one state: read, unread, marked, unmarked, receipted,
        // unreceipted.
        server.route("orginfo", "getMsgReadState", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject notice = sent(r.store, r.param("msg_id"), user);
                String type = r.param("type");
                JsonArray answered = new JsonArray();
                for (JsonElement e : notice.getAsJsonArray("receipts")) {
                    answered.add(e.getAsJsonObject().get("user_id"));
                }
                JsonArray in = "read".equals(type) || "unread".equals(type) ? notice.getAsJsonArray("read") : answered;
                boolean wanted = !type.startsWith("un");
                JsonObject data = new JsonObject();
                JsonArray users = new JsonArray();
                for (JsonElement uid : notice.getAsJsonArray("receivers")) {
                    if (in.contains(uid) == wanted) {
                        users.add(userInfo(r.store, uid.getAsString()));
                    }
                }
                data.add("user_list", users);
                JsonArray receipts = new JsonArray();
                if ("receipted".equals(type)) {
                    for (JsonElement e : notice.getAsJsonArray("receipts")) {
                        receipts.add(receipt(r.store, e.getAsJsonObject()));
                    }
                }
                data.add("receipt_list", receipts);
                return data;
            }
        });
        // A receiver answers a receipt once; a second answer gets the first one back.
        server.route("receipt", "setMsgReceiptState", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject notice = received(r.store, r.param("msg_id"), user);
                JsonArray reply = new JsonArray();
                for (JsonElement e : notice.getAsJsonArray("receipts")) {
                    if (e.getAsJsonObject().get("user_id").equals(user.get("user_id"))) {
                        reply.add(receipt(r.store, e.getAsJsonObject()));
                        return reply;
                    }
                }
                JsonObject receipt = new JsonObject();
                receipt.add("user_id", user.get("user_id"));
                receipt.addProperty("is_receipted_flag", number(r.param("is_receipted_flag")));
                receipt.addProperty("receipt_opt", r.param("receipt_opt"));
                receipt.addProperty("receipt_opt_info", decode(r.param("receipt_opt_info")));
                notice.getAsJsonArray("receipts").add(receipt);
                return reply;
            }
        });
        // The receivers whose SMS of the notice failed, a page at a time.
        server.route("notice", "getFailSMSList", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject notice = sent(r.store, r.param("msg_id"), user);
                JsonArray failed = notice.getAsJsonArray("sms_failed");
                int offset = Integer.parseInt(r.param("offset"));
                int limit = Integer.parseInt(r.param("limit"));
                JsonArray users = new JsonArray();
                for (int i = offset; i < failed.size() && i < offset + limit; i++) {
                    users.add(userInfo(r.store, failed.get(i).getAsString()));
                }
                JsonObject data = new JsonObject();
                data.add("user_list", users);
                return data;
            }
        });
        // A new custom group of receivers: group_num is {"org":[ids],"user":[ids]}.
        server.route("authority", "setCustomAuthorityGroupInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject members = JsonParser.parseString(r.param("group_num")).getAsJsonObject();
                JsonObject group = new JsonObject();
                int max = 0;
                for (JsonElement e : r.store.array("custom_groups")) {
                    max = Math.max(max, e.getAsJsonObject().get("group_id").getAsInt());
                }
                group.addProperty("group_id", String.valueOf(max + 1));
                group.addProperty("group_name", r.param("group_name"));
                group.add("owner", user.get("user_id"));
                group.add("org", members.has("org") ? members.getAsJsonArray("org") : new JsonArray());
                group.add("user", members.has("user") ? members.getAsJsonArray("user") : new JsonArray());
                r.store.array("custom_groups").add(group);
                return groupInfo(group);
            }
        });
    }

    private static String id(JsonObject user) {
        return user.get("user_id").getAsString();
    }

    private static int number(String value) {
        return value == null || value.isEmpty() || "null".equals(value) ? 0 : Integer.parseInt(value);
    }

    private static long nextId(Store store) {
        long max = 0;
        for (JsonElement e : store.array("notices")) {
            max = Math.max(max, e.getAsJsonObject().get("msg_id").getAsLong());
        }
        return max + 1;
    }

    /** The users that the named orgs, users and groups stand for. */
    private static Set<String> receivers(Store store, JsonObject named, String sender) {
        Set<String> users = new LinkedHashSet<>();
        JsonArray orgs = new JsonArray();
        if (named.has("org")) {
            orgs.addAll(named.getAsJsonArray("org"));
        }
        if (named.has("user")) {
            for (JsonElement e : named.getAsJsonArray("user")) {
                users.add(e.getAsString());
            }
        }
        if (named.has("group")) {
            for (JsonElement e : named.getAsJsonArray("group")) {
                JsonObject group = store.find("custom_groups", "group_id", e.getAsString());
                if (group != null && group.get("owner").getAsString().equals(sender)) {
                    orgs.addAll(group.getAsJsonArray("org"));
                    for (JsonElement u : group.getAsJsonArray("user")) {
                        users.add(u.getAsString());
                    }
                }
            }
        }
        for (JsonElement e : orgs) {
            addOrgUsers(store, e.getAsString(), users);
        }
        return users;
    }

    private static void addOrgUsers(Store store, String orgId, Set<String> into) {
        JsonObject org = store.find("orgs", "organization_id", orgId);
        if (org == null) {
            return;
        }
        for (JsonElement uid : org.getAsJsonArray("users")) {
            into.add(uid.getAsString());
        }
        for (JsonElement e : store.array("orgs")) {
            if (e.getAsJsonObject().get("parent_id").getAsString().equals(orgId)) {
                addOrgUsers(store, e.getAsJsonObject().get("organization_id").getAsString(), into);
            }
        }
    }

    private static JsonObject find(Store store, String msgId) throws StubServer.ApiError {
        JsonObject notice = store.find("notices", "msg_id", msgId);
        if (notice == null) {
            throw new StubServer.ApiError(60201, "通知不存在");
        }
        if (notice.has("cancel") && notice.get("cancel").getAsInt() == 1) {
            throw new StubServer.ApiError(60200, "通知已撤消");
        }
        return notice;
    }

    private static boolean isSender(JsonObject notice, JsonObject user) {
        return notice.get("send_uid").getAsString().equals(id(user));
    }

    private static JsonObject visible(Store store, String msgId, JsonObject user) throws StubServer.ApiError {
        JsonObject notice = find(store, msgId);
        if (!isSender(notice, user) && !notice.getAsJsonArray("receivers").contains(user.get("user_id"))) {
            throw new StubServer.ApiError(60025, "无查看此通知的权限");
        }
        return notice;
    }

    private static JsonObject received(Store store, String msgId, JsonObject user) throws StubServer.ApiError {
        JsonObject notice = find(store, msgId);
        if (!notice.getAsJsonArray("receivers").contains(user.get("user_id"))) {
            throw new StubServer.ApiError(60025, "无查看此通知的权限");
        }
        return notice;
    }

    private static JsonObject sent(Store store, String msgId, JsonObject user) throws StubServer.ApiError {
        JsonObject notice = find(store, msgId);
        if (!isSender(notice, user)) {
            throw new StubServer.ApiError(60025, "无查看此通知的权限");
        }
        return notice;
    }

    /** A notice as the user sees it (NoticeBean): the user's own read and receipt state. */
    private static JsonObject view(Store store, JsonObject notice, JsonObject user) {
        JsonObject bean = new JsonObject();
        bean.add("msg_id", notice.get("msg_id"));
        bean.add("send_uid", notice.get("send_uid"));
        bean.addProperty("title", encode(notice.get("title").getAsString()));
        bean.addProperty("msg_content", encode(notice.get("msg_content").getAsString()));
        bean.addProperty("msg_type", notice.has("msg_type") ? notice.get("msg_type").getAsInt() : 0);
        bean.add("send_time", notice.get("send_time"));
        bean.add("create_time", notice.get("create_time"));
        bean.add("isSendFlag", notice.get("isSendFlag"));
        bean.addProperty("is_read", notice.getAsJsonArray("read").contains(user.get("user_id")));
        bean.add("is_authoritative", notice.get("is_authoritative"));
        bean.add("is_receipt", notice.get("is_receipt"));
        bean.addProperty("receipt_opt_json", encode(notice.get("receipt_opt_json").getAsString()));
        bean.add("sms_content", notice.get("sms_content"));
        for (JsonElement e : notice.getAsJsonArray("receipts")) {
            JsonObject receipt = e.getAsJsonObject();
            if (receipt.get("user_id").equals(user.get("user_id"))) {
                bean.add("is_receipted_flag", receipt.get("is_receipted_flag"));
                bean.add("receipt_opt", receipt.get("receipt_opt"));
                bean.addProperty("receipt_opt_info", encode(receipt.get("receipt_opt_info").getAsString()));
            }
        }
        bean.add("user_info", userInfo(store, notice.get("send_uid").getAsString()));
        return bean;
    }

    private static JsonObject messages(JsonObject bean) {
        JsonArray list = new JsonArray();
        list.add(bean);
        JsonObject data = new JsonObject();
        data.add("msg_info", list);
        return data;
    }

    private static JsonObject receipt(Store store, JsonObject receipt) {
        JsonObject bean = new JsonObject();
        bean.add("receipt_opt", receipt.get("receipt_opt"));
        bean.addProperty("receipt_opt_info", encode(receipt.get("receipt_opt_info").getAsString()));
        bean.add("user_info", userInfo(store, receipt.get("user_id").getAsString()));
        return bean;
    }

    private static JsonObject userInfo(Store store, String userId) {
        JsonObject user = store.find("users", "user_id", userId);
        if (user == null) {
            JsonObject unknown = new JsonObject();
            unknown.addProperty("user_id", userId);
            return unknown;
        }
        JsonObject info = Store.publicUser(user);
        info.remove("verify");
        info.remove("skey");
        info.remove("client_id");
        return info;
    }

    /** A custom group's summary: its id, name and how many orgs and users it holds. */
    static JsonObject groupInfo(JsonObject group) {
        JsonObject info = new JsonObject();
        info.add("group_id", group.get("group_id"));
        info.add("group_name", group.get("group_name"));
        info.addProperty("org_count", group.getAsJsonArray("org").size());
        info.addProperty("user_count", group.getAsJsonArray("user").size());
        info.addProperty("adhoc_count", 0);
        info.addProperty("label_count", 0);
        return info;
    }

    private static String decode(String value) {
        if (value == null || "null".equals(value)) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
