/* Part of the backend stand-in (see StubServer): the config chain, from the system config to a school's cloud config. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ConfApi {
    private ConfApi() {
    }

    static void register(StubServer server) {
        // The system config names the host of the school servers.
        server.route("confInfo", "getHost", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) {
                return StubServer.HOST;
            }
        });
        server.route("confInfo", "getSchoolList", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) {
                JsonArray items = new JsonArray();
                for (JsonElement e : r.store.array("schools")) {
                    JsonObject school = e.getAsJsonObject().deepCopy();
                    school.remove("config");
                    items.add(school);
                }
                JsonObject data = new JsonObject();
                data.add("items", items);
                return data;
            }
        });
        server.route("confInfo", "getSchoolInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject school = r.store.find("schools", "domain", r.param("domain"));
                if (school == null) {
                    throw new StubServer.ApiError(10001, "学校不存在");
                }
                JsonObject config = school.getAsJsonObject("config").deepCopy();
                config.addProperty("name", school.get("name").getAsString());
                config.addProperty("domain", school.get("domain").getAsString());
                JsonArray items = new JsonArray();
                items.add(config);
                JsonObject data = new JsonObject();
                data.add("items", items);
                return data;
            }
        });
    }
}
