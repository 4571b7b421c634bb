/* Part of the backend stand-in (see StubServer): login, the push client id and user info. */
package server;

import com.google.gson.JsonObject;

final class UserApi {
    private UserApi() {
    }

    static void register(StubServer server) {
        server.route("user", "login", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.store.find("users", "student_number", r.param("student_number"));
                if (user == null || !user.get("password").getAsString().equals(r.param("password"))) {
                    throw new StubServer.ApiError(10002, "用户名或密码错误");
                }
                String token = Store.newToken();
                user.addProperty("verify", token);
                user.addProperty("skey", Store.newToken());
                JsonObject data = new JsonObject();
                data.add("my_info", Store.publicUser(user));
                data.addProperty("verify", token);
                return data;
            }
        });
        // The push client id of a device; an empty id is sent at logout, which ends the session.
        server.route("user", "setClientId", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                String clientId = r.param("client_id");
                user.addProperty("client_id", clientId == null ? "" : clientId);
                if (clientId == null || clientId.isEmpty()) {
                    user.remove("verify");
                }
                return "";
            }
        });
        // A usage report of the client; the reply hands back the user's current skey.
        server.route("statistics", "setFunInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                r.store.array("reports").add(r.param("optfun"));
                JsonObject data = new JsonObject();
                data.add("skey", user.get("skey"));
                return data;
            }
        });
        server.route("orginfo", "getUserInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                JsonObject user = r.store.find("users", "user_id", r.param("otheraid"));
                if (user == null) {
                    throw new StubServer.ApiError(10003, "用户不存在");
                }
                JsonObject data = new JsonObject();
                data.add("my_info", Store.publicUser(user));
                return data;
            }
        });
    }
}
