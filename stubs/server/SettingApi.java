/*
 * Part of the backend stand-in (see StubServer): the settings calls. The password change and
 * recovery, the phone binding, the WeChat service binding and the update check, with their state
 * in the store (seeded from seed/setting.json).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Random;

final class SettingApi {
    private static final Random RANDOM = new Random();

    private SettingApi() {
    }

    static void register(StubServer server) {
        // The new password replaces the old one when the old one is right; 60054 tells a wrong one.
        server.route("orginfo", "setUserPassInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                if (!user.get("password").getAsString().equals(r.param("oldPass"))) {
                    throw new StubServer.ApiError(60054, "当前密码错误");
                }
                String newPass = r.param("newPass");
                if (newPass == null || newPass.isEmpty()) {
                    throw new StubServer.ApiError(10007, "新密码不能为空");
                }
                user.addProperty("password", newPass);
                return "";
            }
        });
        // A newer version for the device type than the one the app runs.
        server.route("user", "userVersionOpt", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) {
                JsonObject latest = r.store.object("app_versions").getAsJsonObject(r.param("device_type"));
                JsonObject data = new JsonObject();
                boolean newer = latest != null
                        && compareVersions(latest.get("version").getAsString(), r.param("app_version")) > 0;
                data.addProperty("is_update", newer ? 1 : 0);
                data.addProperty("is_force", newer ? latest.get("is_force").getAsInt() : 0);
                if (newer) {
                    data.add("version", latest.get("version"));
                    data.add("url", latest.get("url"));
                    data.add("content", latest.get("content"));
                }
                return data;
            }
        });
        // The school's WeChat service account and whether this user is bound to it.
        server.route("confInfo", "getQRCode", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject service = r.store.object("wx_service");
                boolean bound = r.store.array("wx_bound").contains(user.get("user_id"));
                JsonObject data = new JsonObject();
                data.add("name", service.get("name"));
                data.add("qrcode", service.get("qrcode"));
                data.addProperty("is_bind", bound ? 1 : 0);
                data.addProperty("code_display", !bound && service.get("code_display").getAsBoolean());
                return data;
            }
        });
        // A new binding code for this user, in place of the one it sends (rcode); valid for "time" s.
        server.route("confInfo", "getRandCode", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                String code;
                do {
                    code = String.format("%06d", RANDOM.nextInt(1000000));
                } while (code.equals(r.param("rcode")));
                r.store.object("wx_codes").addProperty(user.get("user_id").getAsString(), code);
                JsonObject data = new JsonObject();
                data.addProperty("rcode", code);
                data.add("time", r.store.object("wx_service").get("code_time"));
                return data;
            }
        });
        server.route("confInfo", "unbindService", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                if (!r.store.array("wx_bound").remove(user.get("user_id"))) {
                    throw new StubServer.ApiError(10005, "尚未绑定服务号");
                }
                return "";
            }
        });
        // Binding a phone: the login password is checked and a code goes to the phone (kept in
        // phone_codes, where an SMS would carry it); the code then binds the phone to the user.
        server.route("user", "sendBindPhoneCode", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                if (!user.get("password").getAsString().equals(r.param("password"))) {
                    throw new StubServer.ApiError(10002, "登录密码错误");
                }
                JsonObject owner = r.store.find("users", "celphone", r.param("celphone"));
                if (owner != null && owner != user && owner.has("is_bind_phone") && owner.get("is_bind_phone").getAsInt() == 1) {
                    throw new StubServer.ApiError(10004, "该手机号已被其他用户绑定");
                }
                keepCode(r.store.array("phone_codes"), user, r.param("celphone"));
                return "";
            }
        });
        server.route("user", "bindPhone", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                for (JsonElement e : r.store.array("phone_codes")) {
                    JsonObject code = e.getAsJsonObject();
                    if (code.get("user_id").equals(user.get("user_id"))
                            && code.get("celphone").getAsString().equals(r.param("celphone"))
                            && code.get("code").getAsString().equals(r.param("code"))) {
                        user.addProperty("celphone", r.param("celphone"));
                        user.addProperty("is_bind_phone", 1);
                        removeCodes(r.store.array("phone_codes"), user);
                        return "";
                    }
                }
                throw new StubServer.ApiError(10006, "验证码错误");
            }
        });
        // A forgotten password: a code goes to the account's bound phone (kept in pwd_codes, where
        // an SMS would carry it); the code then sets the new password and is spent.
        server.route("user", "sendFindPwdCode", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.store.find("users", "student_number", r.param("student_number"));
                if (user == null) {
                    throw new StubServer.ApiError(10003, "用户不存在");
                }
                if (!user.has("is_bind_phone") || user.get("is_bind_phone").getAsInt() != 1) {
                    throw new StubServer.ApiError(10004, "该账号未绑定手机，请联系管理员重置密码");
                }
                keepCode(r.store.array("pwd_codes"), user, user.get("celphone").getAsString());
                return "";
            }
        });
        server.route("user", "resetPassword", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.store.find("users", "student_number", r.param("student_number"));
                for (JsonElement e : r.store.array("pwd_codes")) {
                    JsonObject code = e.getAsJsonObject();
                    if (user != null && code.get("user_id").equals(user.get("user_id"))
                            && code.get("code").getAsString().equals(r.param("code"))) {
                        user.addProperty("password", r.param("newPass"));
                        removeCodes(r.store.array("pwd_codes"), user);
                        return "";
                    }
                }
                throw new StubServer.ApiError(10006, "验证码错误");
            }
        });
    }

    /** A new 6-digit code for the user and the phone it goes to, in place of any earlier one. */
    private static void keepCode(JsonArray codes, JsonObject user, String celphone) {
        removeCodes(codes, user);
        JsonObject code = new JsonObject();
        code.add("user_id", user.get("user_id"));
        code.addProperty("celphone", celphone);
        code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        codes.add(code);
    }

    private static void removeCodes(JsonArray codes, JsonObject user) {
        for (Iterator<JsonElement> it = codes.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("user_id").equals(user.get("user_id"))) {
                it.remove();
            }
        }
    }

    /** Compares dotted versions part by part, as numbers ("5.10.0" is newer than "5.9.2"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
