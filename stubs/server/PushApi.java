/*
 * Part of the backend stand-in (see StubServer): pushes through GeTui (its stand-in,
 * com.igexin.sdk.PushManager) to the client id that a user's device registered (user/setClientId).
 * A new notice goes to each receiver as a push that shows a notification; tapping it opens the
 * notice (through the app's StatusBarManager), and its pass-through payload tells the app to ask
 * for what it missed (orginfo/reSendMsgInfo, in NoticeApi), which pushes again what has not reached
 * the device.
 * The pushes are kept in the store ("pushes": user_id, msg_id, notice, delivered).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class PushApi {
    private PushApi() {
    }

    /** Pushes again to this device what has not reached the user; returns how many. */
    static int resend(StubServer.Request r, JsonObject user) {
        int sent = 0;
        for (JsonElement e : r.store.array("pushes")) {
            JsonObject push = e.getAsJsonObject();
            if (push.get("user_id").getAsString().equals(user.get("user_id").getAsString())
                    && !push.get("delivered").getAsBoolean() && deliver(r.param("client_id"), push)) {
                push.addProperty("delivered", true);
                sent++;
            }
        }
        return sent;
    }

    /** A new notice for a user (its NoticeBean fields): pushed at once when the user's device is known. */
    public static void pushNotice(String userId, JsonObject notice) {
        StubServer server = StubServer.get();
        synchronized (server) {
            JsonObject push = new JsonObject();
            push.addProperty("user_id", userId);
            push.add("msg_id", notice.get("msg_id"));
            push.add("notice", notice);
            JsonObject user = server.store.find("users", "user_id", userId);
            push.addProperty("delivered", user != null && user.has("client_id") && deliver(user.get("client_id").getAsString(), push));
            server.store.array("pushes").add(push);
        }
    }

    private static boolean deliver(String clientId, JsonObject push) {
        JsonObject notice = push.getAsJsonObject("notice");
        String msgId = notice.get("msg_id").getAsString();
        // An intent: URI names an action, else it reads as a VIEW, which NoticeDetailActivity takes for a link.
        String intent = "intent:#Intent;action=android.intent.action.MAIN;component=com.prirarix.whistle/com.prirarix.whistle.app.manager.StatusBarManager;"
                + "i.type=0;S.msg_id=" + encode(msgId) + ";S.message=" + encode(notice.toString()) + ";end";
        String title = notice.has("title") ? notice.get("title").getAsString() : "";
        return clientId != null && PushManager.push(clientId, Integer.parseInt(msgId), "新通知", title, intent,
                msgId.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
