/*
 * Tests the home page search over notices stored on the phone, the school's apps on StubServer,
 * and the keyword history kept in AppPreferences under key_recent_search_history_list. Received
 * notices go in through DataManager.saveNotice and sent ones through noticeDb.insertNotice, while
 * apps are added to the server's apps array. Each test types into the search field and checks the
 * rendered texts from Phone.texts(), including their relative positions, to verify grouping and
 * order.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.module.notice.view.SendedNoticeDetailActivity;
import com.prirarix.whistle.module.search.SearchActivity;
import com.prirarix.whistle.ui.browser.InnerBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

/** The home page's search: the phone's notices and the school's apps, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void seed() throws Exception {
        StubServer.start().reset();
    }

    /** A notice that reached the phone, stored as the app stores a received one. */
    static void received(String msgId, String title, String text, long recvTime) {
        NoticeBean notice = new NoticeBean();
        notice.setMsg_id(msgId);
        notice.setTitle(title);
        notice.setMsg_content("{\"message\":[\"" + text + "\"]}");
        notice.setRecv_time(recvTime);
        WhistleApplication.getInstance().dataManager.saveNotice(notice);
    }

    /** An app of the school on the stand-in. */
    static void schoolApp(String id, String name, String url) {
        // The test adds apps to the server before searchScreen logs in. Each app gets an empty
        // icon, type lightapp and isNewApp 0.
        JsonObject app = new JsonObject();
        app.addProperty("app_id", id);
        app.addProperty("app_name", name);
        app.addProperty("icon", "");
        app.addProperty("url", url);
        app.addProperty("type", "lightapp");
        app.addProperty("isNewApp", 0);
        StubServer.get().store().array("apps").add(app);
    }

    /**
     * Logs in as t001, stores one received notice stamped with the current time, then opens search
     * from the left title panel.
     */
    static Phone searchScreen() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        received("9001", "运动会报名通知", "下周三举行运动会", System.currentTimeMillis());
        return phone.tap(R.id.main_title_left_panel);
    }

    @Test
    public void aNoticeFoundByItsTitleWordOpensAndTheKeywordStaysInHistory() throws Exception {
        Phone phone = searchScreen();
        assertTrue(phone.current() instanceof SearchActivity);
        phone.type(R.id.item_search_et, "运动会");
        List<String> texts = phone.texts();
        // The matching title sits two texts after the notice header with count 1, so one other
        // text lies between them.
        assertEquals(texts.indexOf("通知(1)") + 2, texts.indexOf("运动会报名通知"));

        phone.tap("运动会报名通知");
        assertTrue(phone.current() instanceof NoticeDetailActivity);
        assertTrue(phone.texts().contains("下周三举行运动会"));
        // Leaving and reopening search shows the history list, which must now hold the keyword
        // typed before.
        phone.back().tap(R.id.btn_search_cancel).tap(R.id.main_title_left_panel);
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("搜索历史", "运动会")));

        phone.tap("清空搜索历史").tap("确定");
        assertFalse(phone.texts().contains("运动会"));
        phone.tap(R.id.btn_search_cancel).tap(R.id.main_title_left_panel);
        assertFalse(phone.texts().contains("搜索历史"));
    }

    @Test
    public void anAppOfTheSchoolFoundByNameOpensInTheBrowser() throws Exception {
        schoolApp("7", "运动会报名", "file://" + BrowserTest.PAGE.getAbsolutePath());
        schoolApp("8", "图书馆", "http://127.0.0.1:8808/library");
        Phone phone = searchScreen();
        phone.type(R.id.item_search_et, "报名");
        List<String> texts = phone.texts();
        // The app's name follows its header directly, and only apps whose names contain the
        // keyword are listed. The seeded notice's title also contains it, so the notice group
        // shows as well.
        assertEquals(texts.indexOf("应用(1)") + 1, texts.indexOf("运动会报名"));
        assertTrue(texts.contains("通知(1)"));
        assertFalse(texts.contains("图书馆"));

        phone.tap("运动会报名");
        assertTrue(phone.current() instanceof InnerBrowser);
        assertEquals("file://" + BrowserTest.PAGE.getAbsolutePath(), phone.current().getIntent().getStringExtra("url"));
        // Opening an app from search puts it at the head of the recent apps.
        assertEquals("7", com.prirarix.whistle.common.listener.AppOpenHelper.getRecentApps().get(0).getApp_id());
    }

    @Test
    public void anEmptyKeywordDoesNothingAndOneWithoutMatchShowsTheEmptyView() throws Exception {
        Phone phone = searchScreen();
        android.widget.EditText field = (android.widget.EditText) phone.current().findViewById(R.id.item_search_et);
        // A keyword of spaces only, confirmed with Enter, is rejected with a toast, and the
        // history key stays unset or empty.
        phone.type(R.id.item_search_et, "   ");
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        phone.settle();
        assertEquals("搜索内容不能为空", Phone.toast());
        assertEquals("", AppPreferences.getString("key_recent_search_history_list", ""));

        phone.type(R.id.item_search_et, "篮球赛");
        assertTrue(phone.texts().contains("没有找到相关结果"));
    }

    /** A notice this user sent, stored as the app stores a sent one (it goes to my_send). */
    static void sent(String msgId, String title, String text, long sendTime) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("msg_id", msgId);
        values.put("title", title);
        values.put("msg_content", "{\"message\":[\"" + text + "\"]}");
        // real_send_time is set in milliseconds, the same unit as the received notices' times.
        values.put("real_send_time", sendTime);
        WhistleApplication.getInstance().dataManager.noticeDb.insertNotice(values);
    }

    @Test
    public void aTitleThatIsTheKeywordComesFirstThenTheNewestAndASentOneOpensItsReadState() throws Exception {
        Phone phone = searchScreen();
        long now = System.currentTimeMillis();
        // Timeline in days before now: 9002 at 3, 9004 (sent) at 2, 9003 at 1, and the seeded 9001
        // at 0, with 86400000 ms per day. The expected order is 9002 first, because its title
        // equals the keyword, then 9001, 9003 and 9004, newest first.
        received("9002", "运动会", "旧的", now - 86400000L * 3);
        received("9003", "秋季运动会安排", "较早", now - 86400000L);
        sent("9004", "运动会场地安排", "操场东侧", now - 86400000L * 2);
        phone.type(R.id.item_search_et, "运动会");
        List<String> texts = phone.texts();
        // The count of 4 shows that the sent notice is searched together with the received ones.
        assertTrue(texts.contains("通知(4)"));
        assertTrue(texts.indexOf("运动会") < texts.indexOf("运动会报名通知"));
        assertTrue(texts.indexOf("运动会报名通知") < texts.indexOf("秋季运动会安排"));
        assertTrue(texts.indexOf("秋季运动会安排") < texts.indexOf("运动会场地安排"));

        phone.tap("运动会场地安排");
        // A sent notice opens its own detail screen, not the received-notice one.
        assertTrue(phone.current() instanceof SendedNoticeDetailActivity);
        assertTrue(phone.texts().contains("运动会场地安排"));
    }

    @Test
    public void theHistoryKeepsTheEighteenLatestKeywordsOnceEach() throws Exception {
        java.util.List<String> history = new java.util.ArrayList<>();
        for (int i = 1; i <= 18; i++) {
            history.add("词" + i);
        }
        // Seeds a full history, 词1 first through 词18 last.
        AppPreferences.put("key_recent_search_history_list", history);
        Phone phone = searchScreen();
        // Tapping a history entry fills the field with it and moves it to the front: [词5, 词1..词4,
        // 词6..词18], still 18 entries.
        phone.tap("词5");
        assertEquals("词5", ((android.widget.EditText) phone.current().findViewById(R.id.item_search_et)).getText().toString());
        // The new keyword goes in front, making 19 entries, and the last one, 词18, is dropped to
        // keep 18.
        phone.type(R.id.item_search_et, "运动会");
        List<String> saved = new com.google.gson.Gson().fromJson(
                AppPreferences.getString("key_recent_search_history_list", ""), List.class);
        assertEquals(18, saved.size());
        assertEquals(java.util.Arrays.asList("运动会", "词5", "词1"), saved.subList(0, 3));
        assertFalse(saved.contains("词18"));
        assertEquals(1, java.util.Collections.frequency(saved, "词5"));
    }
}
