/*
 * Part of the backend stand-in (see StubServer): the people of a chat group. The backend keeps
 * each chat group that it made on the chat service under "chat_groups": its id and the user ids
 * of its members.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ChatApi {
    private ChatApi() {
    }

    static void register(StubServer server) {
        // The group's members (at most limit of them) and how many it has.
        server.route("imInfo", "getGroupUserInfo", new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) throws StubServer.ApiError {
                JsonObject user = r.requireUser();
                JsonObject group = r.store.find("chat_groups", "group_id", r.param("group_id"));
                if (group == null || !group.getAsJsonArray("members").contains(user.get("user_id"))) {
                    throw new StubServer.ApiError(10006, "群组不存在");
                }
                JsonArray members = group.getAsJsonArray("members");
                int limit = Math.max(OrgApi.number(r.param("limit"), members.size()), 0);
                JsonArray users = new JsonArray();
                for (JsonElement id : members) {
                    if (users.size() < limit) {
                        users.add(OrgApi.user(r.store, r.store.find("users", "user_id", id.getAsString())));
                    }
                }
                JsonObject tree = OrgApi.tree(new JsonArray(), users);
                tree.addProperty("userMemberCount", members.size());
                return tree;
            }
        });
    }
}
