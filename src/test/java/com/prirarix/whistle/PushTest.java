/*
 * End-to-end Robolectric tests of push delivery, the push web socket and background work, run
 * against StubServer through the Phone helper. Each test resets the server, drops any socket left
 * open, logs in through StartTest.loggedIn and uses until to wait for the socket before acting.
 * Server-side events come from PushApi and SocketApi. The effects are read back from shadowed
 * notifications, started services and activities, scheduled alarms, toasts and the app's
 * DataManager. Time-based behaviour is driven by idling the main looper for exact numbers of
 * seconds.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.prirarix.baselib.http.BackgroundService;
import com.prirarix.baselib.http.WebSocketManager;
import com.prirarix.whistle.app.manager.StatusBarManager;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.module.welcome.view.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.PushApi;
import server.SocketApi;
import server.StubServer;

/** Push and background: GeTui pushes, the push web socket (login, heartbeat, recall), notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void seed() throws Exception {
        // Clears the server's state so that pushes, recalls and registered client ids from other
        // tests cannot leak into this one.
        StubServer.start().reset();
        // The socket of an earlier test in this JVM.
        WebSocketManager.getInstance().disconnect();
    }

    /**
     * Builds a push payload whose msg_content is itself a JSON string, e.g. text "x" gives
     * {"message":["x"]}. The text is pasted in unescaped, so callers pass text with no quote or
     * backslash.
     */
    static JsonObject notice(String msgId, String title, String text) {
        JsonObject notice = new JsonObject();
        notice.addProperty("msg_id", msgId);
        notice.addProperty("title", title);
        notice.addProperty("msg_content", "{\"message\":[\"" + text + "\"]}");
        notice.addProperty("send_uid", "1001");
        notice.addProperty("send_time", System.currentTimeMillis());
        return notice;
    }

    /**
     * Polls the condition and settles the phone after each false answer, at most 20 times, then
     * asserts the condition. A condition still false after that fails the test.
     */
    static void until(Phone phone, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 20 && !condition.call(); i++) {
            phone.settle();
        }
        assertTrue(condition.call());
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The one-element array lets the anonymous callback hand its list out, and Phone.waitFor is
     * given that array before the cast. The arguments 0 and 45 are passed to loadReceivedNotices
     * as they stand.
     */
    static List<NoticeBean> received() {
        final Object[] slot = new Object[1];
        WhistleApplication.getInstance().dataManager.loadReceivedNotices(0, 45, new DataManager.NoticeListCallback() {
            @Override
            public void onNoticesLoaded(List<NoticeBean> notices) {
                slot[0] = notices;
            }
        });
        Phone.waitFor(slot);
        @SuppressWarnings("unchecked")
        List<NoticeBean> list = (List<NoticeBean>) slot[0];
        return list;
    }

    @Test
    public void aPushedNoticeShowsANotificationThatOpensItAndItsRecallTakesItBack() throws Exception {
        final Phone phone = StartTest.loggedIn("s001", "123456");
        until(phone, () -> WebSocketManager.getInstance().isConnectEnable());
        // Waits until the server holds a client_id for user 1002, so the push that follows reaches
        // this device. A push sent before registration waits on the server instead, as the
        // missed-notice test shows.
        until(phone, () -> StubServer.get().store().find("users", "user_id", "1002").has("client_id"));

        PushApi.pushNotice("1002", notice("7001", "停课通知", "明天停课一天"));
        phone.settle();
        // The notification is looked up under id 7001, the same number as the msg_id, and its text
        // line carries the notice's title rather than its body.
        Notification shown = Shadows.shadowOf(notifications()).getNotification(7001);
        assertNotNull(shown);
        assertEquals("停课通知", shown.extras.getString(Notification.EXTRA_TEXT));

        // The tap goes to the StatusBarManager service, which opens the notice.
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        // Runs the service's start command with the saved tap intent, as the system would when the
        // pending intent fires. The activity the service starts is then taken from the shadow
        // application and started on the phone.
        Robolectric.buildService(StatusBarManager.class, tap).create().startCommand(0, 1);
        phone.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        phone.settle();
        final android.app.Activity detail = phone.current();
        assertTrue(detail instanceof NoticeDetailActivity);
        assertTrue(phone.texts().toString(), phone.texts().contains("明天停课一天"));

        // The notice is in the received list, as a received notice is.
        WhistleApplication.getInstance().dataManager.saveNotice(
                WhistleUtils.gson.fromJson(notice("7001", "停课通知", "明天停课一天"), NoticeBean.class));
        // Counting before the recall lets the check below confirm that exactly one notice was
        // removed.
        int held = received().size();

        // One recall must finish the open detail screen, show a toast, remove the notice from the
        // received list and cancel its notification; each effect is checked below.
        SocketApi.recall("7001", "1", "1002");
        until(phone, () -> detail.isFinishing());
        assertEquals("该通知已被撤回", Phone.toast());
        assertEquals(held - 1, received().size());
        assertNull(Shadows.shadowOf(notifications()).getNotification(7001));
        // The client's receipt takes the user off the recall's pending list.
        until(phone, () -> StubServer.get().store().array("recalls").get(0).getAsJsonObject()
                .getAsJsonArray("pending").size() == 0);
    }

    @Test
    public void recallingTheNewestAppMessageTakesItOffItsListAndMovesTheEntryToTheOneBefore() throws Exception {
        Phone phone = StartTest.loggedIn("s001", "123456");
        until(phone, () -> WebSocketManager.getInstance().isConnectEnable());
        DataManager data = WhistleApplication.getInstance().dataManager;
        for (String id : new String[]{"8001", "8002"}) {
            ContentValues values = new ContentValues();
            values.put("msg_id", id);
            values.put("app_id", "a1");
            values.put("title", "课表更新" + id);
            // recv_time reuses the id, so 8002 is the newer message and becomes the entry.
            values.put("recv_time", id);
            data.db.insertAppMessage(values);
        }
        // The entry is recomputed from the rows inserted straight into the database before it is
        // checked.
        data.refreshAppMessageEntry();
        assertEquals("8002", data.getAppMessageEntry().getMsg_id());

        SocketApi.recall("8002", "2", "1002");
        // After the recall, the entry falls back to the only message left for app a1.
        until(phone, () -> "8001".equals(data.getAppMessageEntry().getMsg_id()));
        final Object[] slot = new Object[1];
        data.loadMessages("a1", 0, 20, new DataManager.NoticeListCallback() {
            @Override
            public void onNoticesLoaded(List<NoticeBean> messages) {
                slot[0] = messages;
            }
        });
        Phone.waitFor(slot);
        assertEquals(1, ((List<?>) slot[0]).size());
        assertEquals("8001", ((NoticeBean) ((List<?>) slot[0]).get(0)).getMsg_id());
    }

    @Test
    public void inTheBackgroundAHeartbeatGoesOutEveryFourMinutesAndAnEndedSessionClosesTheSocket() throws Exception {
        Phone phone = StartTest.loggedIn("s001", "123456");
        until(phone, () -> WebSocketManager.getInstance().isConnectEnable());
        Application app = RuntimeEnvironment.getApplication();
        // The same broadcast is sent once in the foreground and once in the background, so only
        // the app's state differs between the two sends.
        Intent networkChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // In the foreground a network change starts no background service.
        Shadows.shadowOf(app).clearStartedServices();
        app.sendBroadcast(networkChange);
        phone.settle();
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        // Going home puts the app in the background, where the same broadcast now starts
        // BackgroundService.
        phone.home();
        app.sendBroadcast(networkChange);
        phone.settle();
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        // now is taken before the service runs, so the alarm lies at least four minutes after it.
        // With integer division, a trigger 240,300 ms after now still gives 240 seconds, as long
        // as less than a second passes here.
        long now = System.currentTimeMillis();
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        phone.settle();
        // The server answered within ten seconds, so the connection stays usable.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(WebSocketManager.getInstance().isConnectEnable());
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(4 * 60, (alarm.triggerAtTime - now) / 1000);
        // Firing the alarm's pending intent must start BackgroundService again; this is the next
        // heartbeat.
        alarm.operation.send();
        phone.settle();
        service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());

        // Once the session has ended on the server, the next heartbeat closes the socket.
        StubServer.get().reset();
        // Start id 2 marks this as a second start command, sent to the service after the server
        // has forgotten the session.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 2);
        until(phone, () -> !WebSocketManager.getInstance().isConnectEnable());
    }

    @Test
    public void aBrokenConnectionReconnectsAfterThirtySeconds() throws Exception {
        Phone phone = StartTest.loggedIn("s001", "123456");
        until(phone, () -> WebSocketManager.getInstance().isConnectEnable());
        // Dropping every connection on the server side must make the client see its socket as
        // unusable.
        SocketApi.dropAll();
        until(phone, () -> !WebSocketManager.getInstance().isConnectEnable());
        // At 29 seconds no reconnect has happened yet; one more second reaches the 30-second
        // delay, after which the socket must come back.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(WebSocketManager.getInstance().isConnectEnable());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        until(phone, () -> WebSocketManager.getInstance().isConnectEnable());
    }

    @Test
    public void loggingOutClosesTheScreensAndTheSocket() throws Exception {
        Phone phone = StartTest.loggedIn("s001", "123456");
        until(phone, () -> WebSocketManager.getInstance().isConnectEnable());
        final android.app.Activity home = phone.current();
        phone.tap("我的").tap("设置");
        final android.app.Activity settings = phone.current();
        phone.tap("退出登录").tap("确定");
        // Both screens are already finishing right after the confirm tap, while the socket closes
        // later, so that part is polled.
        assertTrue(home.isFinishing() && settings.isFinishing());
        until(phone, () -> !WebSocketManager.getInstance().isConnectEnable());
    }

    @Test
    public void aNoticeThatMissedTheDeviceComesWhenTheAppAsksForWhatItMissed() throws Exception {
        // Pushed before the device of s001 registered its client id: it waits on the server.
        PushApi.pushNotice("1002", notice("7002", "考试安排", "周五考试"));
        // The first push record is still undelivered, because no device of user 1002 has a client
        // id yet.
        assertFalse(StubServer.get().store().array("pushes").get(0).getAsJsonObject().get("delivered").getAsBoolean());
        // The home page asks for what the device missed (orginfo/reSendMsgInfo), and it comes.
        Phone phone = StartTest.loggedIn("s001", "123456");
        until(phone, () -> Shadows.shadowOf(notifications()).getNotification(7002) != null);
    }

    @Test
    public void aNotificationTappedWhileLoggedOutOpensTheWelcomeScreen() {
        // No one is logged in, and the tap intent is built by hand with the extras type, msg_id
        // and message.
        Intent tap = new Intent().putExtra("type", 0).putExtra("msg_id", "7001")
                .putExtra("message", notice("7001", "停课通知", "明天停课一天").toString());
        Robolectric.buildService(StatusBarManager.class, tap).create().startCommand(0, 1);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen receives the notice's msg_id with the intent that starts it.
        assertEquals("7001", next.getStringExtra("msg_id"));
    }
}
