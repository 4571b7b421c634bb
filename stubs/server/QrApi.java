/*
 * Part of the backend stand-in (see StubServer): the QR calls. A user's card is a short link under
 * the school's QRUrl, a web login is a whistle_info token that the phone scans and then confirms
 * or cancels, and a scanned url may be opened when it is under one of the open hosts (the school's
 * WeChat service QR is SettingApi's).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class QrApi {
    private QrApi() {
    }

    static void register(StubServer server) {
        // What a scanned short link stands for: the user whose card it is.
        server.route("user", "getQRCodeInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                JsonObject link = r.store.find("qr_links", "short_url", r.param("short_url"));
                if (link == null) {
                    throw new StubServer.ApiError(10004, "二维码无效");
                }
                JsonObject retData = new JsonObject();
                JsonObject user = r.store.find("users", "user_id", link.get("user_id").getAsString());
                if (user != null) {
                    retData.add("my_info", Store.publicUser(user));
                }
                JsonObject data = new JsonObject();
                data.add("retData", retData);
                return data;
            }
        });
        server.route("user", "checkQRUrlStatus", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                String url = r.param("url");
                int result = 0;
                for (JsonElement host : r.store.array("qr_open_hosts")) {
                    if (url != null && url.startsWith(host.getAsString())) {
                        result = 1;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("result", result);
                return data;
            }
        });
        // The phone has scanned a web login code: it stays usable until it is confirmed or cancelled.
        server.route("user", "scanQRStatus", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject login = openLogin(r);
                login.addProperty("status", "scanned");
                login.add("student_number", user.get("student_number"));
                return "";
            }
        });
        // The user's answer on the phone: "login" logs the web page in as this user, "cancel" drops it.
        server.route("user", "setWebScanQRStatus", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject login = openLogin(r);
                String type = r.param("type");
                if (!"login".equals(type) && !"cancel".equals(type)) {
                    throw new StubServer.ApiError(10005, "参数错误");
                }
                login.addProperty("status", "login".equals(type) ? "confirmed" : "cancelled");
                login.add("student_number", user.get("student_number"));
                if ("login".equals(type)) {
                    login.add("user_id", user.get("user_id"));
                }
                return "";
            }
        });
    }

    /** A web login that the phone may still answer; a used or unknown one is refused with 8020. */
    private static JsonObject openLogin(StubServer.Request r) throws StubServer.ApiError {
        JsonObject login = r.store.find("qr_logins", "whistle_info", r.param("whistle_info"));
        if (login == null || !login.get("status").getAsString().matches("waiting|scanned")) {
            throw new StubServer.ApiError(8020, "二维码已失效");
        }
        return login;
    }
}
