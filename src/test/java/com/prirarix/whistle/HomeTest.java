/*
 * Exercises the home page after login and its card management against StubServer's store. The
 * tests cover what the tabs, apps and cards show, how adding, sorting and a disabled app change
 * the server's card list, what the home keeps when the server refuses calls, and the items of the
 * more popup. The static helpers at the end are shared with AppCenterTest: text and row find views
 * by their visible text, click and drag feed input and then settle the phone, and mine and cardIds
 * read back the server's per-user data so a test can compare the screen with the server. The tall
 * screen qualifier lets the whole page lay out at once, so texts sees every item.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.whistle.module.appcenter.view.AppCenterActivity;
import com.prirarix.whistle.module.appcenter.view.CardManageActivity;
import com.prirarix.whistle.module.appcenter.view.CardSortActivity;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/**
 * The home page after login: its tabs, the user's apps, the recommended apps and the cards that
 * the stand-in holds, the cards' management and the "more" popup. A tall screen
 * shows the whole page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomeTest {

    @Before
    public void seed() throws Exception {
        // Resets the store so the edits some tests make to users, schools and apps do not reach
        // the next test.
        StubServer.start().reset();
    }

    @Test
    public void theHomeShowsTheTabsAndWhatTheServerHoldsForTheUser() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        assertTrue(phone.current() instanceof MainActivity);
        List<String> texts = phone.texts();
        assertTrue(texts.containsAll(Arrays.asList("首页", "消息", "日程", "我的")));
        // recommended, then the user's home apps and the app center, then the cards in their order
        assertOrder(texts, "推荐应用", "成绩查询", "失物招领", "我的应用", "图书馆", "课程表", "校园卡", "应用中心",
                "馆藏检索、借阅查询与续借。", "校园新闻", "学校的新闻与公告。", "卡片管理");
        // Tapping the app center entry must open AppCenterActivity.
        phone.tap("应用中心");
        assertTrue(phone.current() instanceof AppCenterActivity);
    }

    @Test
    public void cardsAddedRemovedAndSortedStayOnTheServerAndShowOnTheHome() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.tap("卡片管理");
        assertTrue(phone.current() instanceof CardManageActivity);
        // Taps add on two rows. Afterwards the server holds 106 before 102, with no third card,
        // and the screen keeps 图书馆 among the cards still to add.
        click(phone, row(phone.screen(), "课程表").findViewById(R.id.btn_card_add));
        click(phone, row(phone.screen(), "图书馆").findViewById(R.id.btn_card_add));
        assertEquals(Arrays.asList("106", "102"), cardIds("1001"));
        assertOrder(phone.texts(), "校园新闻", "已添加", "课程表", "已添加", "更多卡片", "图书馆", "添加");

        phone.tap("排序");
        assertTrue(phone.current() instanceof CardSortActivity);
        RecyclerView list = (RecyclerView) phone.current().findViewById(R.id.rv_card_drag);
        // Drops the 课程表 handle at 40% of the 校园新闻 row's height, above its middle, so it lands
        // before it; after saving, the server order becomes 102 then 106.
        drag(phone, row(list, "课程表").findViewById(R.id.btn_drag_three), row(list, "校园新闻"), 0.5f, 0.4f);
        phone.tap("保存");
        assertEquals(Arrays.asList("102", "106"), cardIds("1001"));

        // Back on the home page the cards show in the saved order, and the library card's
        // description is gone.
        phone.back();
        assertTrue(phone.current() instanceof MainActivity);
        assertOrder(phone.texts(), "我的应用", "课程表", "本学期的课程安排，每天上课前提醒。", "校园新闻", "卡片管理");
        assertFalse(phone.texts().contains("馆藏检索、借阅查询与续借。"));
    }

    @Test
    public void aCardOfAnAppThatWasStoppedMeanwhileLeavesAfterTheNotice() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.tap("卡片管理");
        // The app is disabled after the management screen has loaded, so the client learns of it
        // only when adding the card.
        StubServer.get().store().find("apps", "app_id", "101").addProperty("status", "disabled");
        click(phone, row(phone.screen(), "图书馆").findViewById(R.id.btn_card_add));
        assertTrue(phone.texts().contains("该应用已停用"));
        phone.tap("确定");
        assertFalse(phone.texts().contains("图书馆"));
        assertTrue(phone.texts().contains("校园新闻"));
    }

    @Test
    public void withTheServerRefusingTheHomeShowsWhatItLastLoaded() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        // the session ends on the server: every call of the home page fails
        StubServer.get().store().find("users", "user_id", "1001").remove("verify");
        // The home is restarted while the server refuses its calls, and shows the last loaded apps
        // and cards in their order.
        phone.start(new Intent(phone.current(), MainActivity.class));
        phone.settle();
        assertOrder(phone.texts(), "我的应用", "图书馆", "课程表", "校园卡", "应用中心", "馆藏检索、借阅查询与续借。",
                "校园新闻", "卡片管理");
    }

    @Test
    public void aHomeWithoutAppsTakesTheNewAppSignals() throws Exception {
        Phone phone = StartTest.loggedIn("s002", "123456");
        // A user with no apps must take both broadcasts and stay on MainActivity.
        BroadcastHelper.sendBroadcast("RED_DOT_STATE_CHANGED");
        BroadcastHelper.sendBroadcast("com.prirarix.whistle.app_is_new_info_changed");
        phone.settle();
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void theTabsAreTheSchoolsModulesWhoseFeatureIsOn() throws Exception {
        JsonObject config = StubServer.get().store().find("schools", "domain", "demo").getAsJsonObject("config");
        // schedule_status 0 switches the calendar module off, and "unknown" names no tab, so
        // neither shows.
        config.addProperty("schedule_status", 0);
        JsonArray modules = new JsonArray();
        for (String module : new String[]{"main", "calendar", "unknown", "message", "mine"}) {
            modules.add(module);
        }
        config.getAsJsonObject("app_cfg").add("module_array", modules);
        // the names go with the modules in their order: without them each tab has its own name
        config.getAsJsonObject("app_cfg").remove("module_name");
        config.getAsJsonObject("app_cfg").remove("module_name_en");
        Phone phone = StartTest.loggedIn("t001", "123456");
        assertTrue(phone.texts().containsAll(Arrays.asList("首页", "消息", "我的")));
        assertFalse(phone.texts().contains("日程"));
    }

    @Test
    public void theMorePopupOpensItsScreens() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        // Each row holds the popup item's view id, the activity it must start, and the expected
        // "start_for" extra, with -1 where none is set, because -1 is getIntExtra's default.
        Object[][] items = {
                {R.id.ll_send_notice, NoticePublishActivity.class, -1},
                {R.id.ll_start_chat, ContactsActivity.class, 1},
                {R.id.ll_start_qrdecode, QRDecodeActivity.class, -1},
                {R.id.ll_start_contacts, ContactsActivity.class, -1}};
        for (Object[] item : items) {
            phone.tap(R.id.main_title_right_panel);
            PopupWindow popup = popup();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById((Integer) item[0]).performClick();
            assertFalse(popup.isShowing());
            // the screen that the item starts, taken here so that the phone stays on the home:
            // each screen belongs to its own job
            Intent started = Shadows.shadowOf(phone.current()).getNextStartedActivityForResult().intent;
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            assertEquals(item[2], started.getIntExtra("start_for", -1));
        }
    }

    // ---- helpers shared with AppCenterTest ----

    static PopupWindow popup() {
        // The popup Robolectric saw shown last, which is the one the title panel tap just opened.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The user's apps, home apps, cards and subscriptions on the stand-in. */
    static JsonObject mine(String userId) {
        // Per-user data is keyed by user id inside the store's "app_users" object.
        return StubServer.get().store().object("app_users").getAsJsonObject(userId);
    }

    /** The user's cards on the stand-in, the first shown first. */
    static List<String> cardIds(String userId) {
        List<JsonObject> cards = new ArrayList<>();
        for (com.google.gson.JsonElement e : mine(userId).getAsJsonArray("cards")) {
            cards.add(e.getAsJsonObject());
        }
        java.util.Collections.sort(cards, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // Sorts by descending "sort", so cards with sort 5 and 3 come out 5 first.
                return b.get("sort").getAsInt() - a.get("sort").getAsInt();
            }
        });
        List<String> ids = new ArrayList<>();
        for (JsonObject card : cards) {
            ids.add(card.get("app_id").getAsString());
        }
        return ids;
    }

    static void assertOrder(List<String> texts, String... expected) {
        int from = 0;
        for (String text : expected) {
            // Each search starts just past the previous match, so the items must appear in this
            // order with anything between them. For texts [A, B, A] and expected A, A, the first A
            // is at 0, then from 1 the sublist [B, A] gives at 1, so from becomes 3.
            int at = texts.subList(from, texts.size()).indexOf(text);
            assertTrue("\"" + text + "\" after position " + from + " in " + texts, at >= 0);
            from += at + 1;
        }
    }

    /** The visible text view with this text. */
    static View text(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree. The search is depth first in child
        // order and compares the trimmed text, returning the first match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows this text. */
    static View row(View root, String text) {
        View view = text(root, text);
        assertNotNull("no \"" + text + "\"", view);
        // Climbs from the matched text view to the child that sits directly inside a list or
        // RecyclerView, which is the row whose buttons the tests look up.
        while (!(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void click(Phone phone, View view) {
        // Settling after the click lets any request and its reply finish before the test reads the
        // screen.
        view.performClick();
        phone.settle();
    }

    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event is built with equal down and event times and meta state 0, then recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static float[] point(View view, float shareX, float shareY) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // A view at screen (0, 100) that is 360 by 80 gives (180, 132) for shares 0.5 and 0.4.
        return new float[]{at[0] + view.getWidth() * shareX, at[1] + view.getHeight() * shareY};
    }

    /**
     * A finger that goes down on the handle, holds, and moves the lifted item in small steps to the
     * point at the shares of the target's width and height, then lets go.
     */
    static void drag(Phone phone, View handle, View target, float shareX, float shareY) {
        Activity activity = phone.current();
        float[] from = point(handle, 0.5f, 0.5f);
        float[] to = point(target, shareX, shareY);
        touch(activity, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // held down long enough for a long press
        org.robolectric.shadows.ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Makes eleven moves, each a tenth of the way, from the start point to the target, with 20
        // ms of looper time after each so the list can follow the finger.
        for (int i = 0; i <= 10; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        touch(activity, MotionEvent.ACTION_UP, to[0], to[1]);
        phone.settle();
    }
}
