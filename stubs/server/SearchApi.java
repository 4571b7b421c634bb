/*
 * Part of the backend stand-in (see StubServer): the search that the home page's search screen
 * makes (SearchResultPresenter), over the school's apps that the app center's state keeps.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SearchApi {
    private SearchApi() {
    }

    static void register(StubServer server) {
        // The apps whose name holds the keyword (list_type "opening": the school's open apps).
        server.route("app", "search", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                r.requireUser();
                String name = r.param("name") == null ? "" : r.param("name").toLowerCase();
                JsonArray found = new JsonArray();
                for (JsonElement e : r.store.array("apps")) {
                    JsonObject app = e.getAsJsonObject();
                    if (app.has("app_name") && app.get("app_name").getAsString().toLowerCase().contains(name)) {
                        found.add(app);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", found.size());
                data.addProperty("count", found.size());
                data.add("list_data", found);
                return data;
            }
        });
    }
}
