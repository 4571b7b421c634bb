/*
 * Runs the app under Robolectric through the app center's screens by tapping, typing, dragging and
 * long-pressing via a Phone helper, then checks both the visible texts and what StubServer's store
 * holds afterwards. Each test begins from a reset server and a fresh login as the same account,
 * whose record is read back through mine("1001"). The helpers at the end find views by text: cell
 * climbs from a label to its long-clickable cell, and all collects every visible text view with an
 * exact label.
 */
package com.prirarix.whistle;

import static com.prirarix.whistle.HomeTest.assertOrder;
import static com.prirarix.whistle.HomeTest.click;
import static com.prirarix.whistle.HomeTest.drag;
import static com.prirarix.whistle.HomeTest.mine;
import static com.prirarix.whistle.HomeTest.row;
import static com.prirarix.whistle.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prirarix.whistle.module.appcenter.view.AppCenterActivity;
import com.prirarix.whistle.module.appcenter.view.AppCommentActivity;
import com.prirarix.whistle.module.appcenter.view.AppDetailActivity;
import com.prirarix.whistle.module.appcenter.view.AppManageActivity;
import com.prirarix.whistle.module.appcenter.view.MyAppActivity;
import com.prirarix.whistle.module.appcenter.view.MyAppListActivity;
import com.prirarix.whistle.module.appcenter.view.MyAppManageActivity;
import com.prirarix.whistle.module.appcenter.view.SubscriptionManageActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/**
 * The app center: its list and search, an app's detail, comments and opening, the user's apps and
 * their order, and subscriptions, against the stand-in. A tall screen shows whole lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AppCenterTest {

    @Before
    public void seed() throws Exception {
        // Reset before each test, so data one test writes, such as added apps or comments, does
        // not reach the next.
        StubServer.start().reset();
    }

    @Test
    public void aUserFindsAnAppAddsItAndPutsItFirst() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.tap("应用中心");
        assertTrue(phone.current() instanceof AppCenterActivity);
        assertOrder(phone.texts(), "全部", "图书馆", "人气 320", "已添加", "成绩查询", "添加", "社团活动", "添加");

        phone.tap("搜索").typeInto(0, "没有这个");
        // A query with no match shows the no-results text; the next query is typed into the same
        // field, at index 0.
        assertTrue(phone.texts().contains("没有找到相关结果"));
        phone.typeInto(0, "新闻");
        assertOrder(phone.texts(), "校园新闻", "学校的新闻与公告。", "添加");
        // Adding from the search results is checked twice: by the toast and by app 106 joining the
        // account's stored apps.
        click(phone, row(phone.screen(), "校园新闻").findViewById(R.id.app_add_icon));
        assertEquals("应用添加成功", Phone.toast());
        assertTrue(ids(mine("1001").getAsJsonArray("apps")).contains("106"));

        // Two backs leave search and the app center and return to the main page, where the new app
        // now sits before the app center entry.
        phone.back().back();
        assertTrue(phone.current() instanceof MainActivity);
        assertOrder(phone.texts(), "我的应用", "图书馆", "课程表", "校园卡", "校园新闻", "应用中心");

        // a long press on a home app opens their management; the app is dragged to the first place
        View news = cell(phone, "校园新闻");
        longPress(phone, news);
        assertTrue(phone.current() instanceof MyAppManageActivity);
        phone.tap("确定");
        drag(phone, cell(phone, "校园新闻"), cell(phone, "图书馆"), 0.1f, 0.1f);
        phone.tap("保存");
        // Saving writes the home order to the server: the dragged app 106 comes first and the
        // others keep their order.
        assertEquals(Arrays.asList("106", "101", "102", "103"), ids(mine("1001").getAsJsonArray("home")));

        assertTrue(phone.current() instanceof MainActivity);
        assertOrder(phone.texts(), "我的应用", "校园新闻", "图书馆", "课程表", "校园卡", "应用中心");
        // A second long press reopens management, which now lists the saved order.
        longPress(phone, cell(phone, "图书馆"));
        assertOrder(phone.texts(), "校园新闻", "图书馆", "课程表", "校园卡");
    }

    @Test
    public void aCommentShowsInTheAppsDetailOncePerUser() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.tap("应用中心").tap("图书馆");
        assertTrue(phone.current() instanceof AppDetailActivity);
        // The detail shows the info page's fields and, further down, the app's existing comment.
        assertOrder(phone.texts(), "图书馆", "学习类", "人气 320", "已添加", "打开", "李同学", "找书很方便");

        writeComment(phone);
        phone.typeInto(0, "借书很快");
        phone.tap("提交");
        // Without a rating the submit is refused with a toast, and the comment screen stays open.
        assertEquals("请先评分", Phone.toast());
        assertTrue(phone.current() instanceof AppCommentActivity);
        ((RatingBar) phone.current().findViewById(R.id.comment_ratingBar)).setRating(4);
        phone.tap("提交");
        assertTrue(phone.current() instanceof AppDetailActivity);
        // A successful submit returns to the detail, which reloads its comments and lists the new
        // one above the older one.
        assertOrder(phone.texts(), "王老师", "借书很快", "李同学", "找书很方便");

        writeComment(phone);
        ((RatingBar) phone.current().findViewById(R.id.comment_ratingBar)).setRating(5);
        phone.typeInto(0, "再评一次");
        phone.tap("提交");
        // The server refuses a second comment by the same account, and the store still holds
        // exactly two comments.
        assertEquals("你已经评论过该应用", Phone.toast());
        assertTrue(phone.current() instanceof AppDetailActivity);
        assertEquals(2, StubServer.get().store().array("comments").size());
    }

    @Test
    public void leavingAnAppsDetailBeforeItComesKeepsTheAppRunning() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        // The detail is opened and left before the server answers; the main page must then still
        // be current.
        phone.leaveBeforeReplies(new Intent(phone.current(), AppDetailActivity.class).putExtra("app_id", "101"));
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void openingAnAppStartsItsPageAndCountsOnTheServer() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.tap("应用中心").tap("课程表");
        text(phone.screen(), "打开").performClick();
        // Opening keeps the detail in place; the started intent is read from the shadow activity
        // and carries the page and app id extras.
        Intent started = Shadows.shadowOf(phone.current()).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().endsWith("InnerBrowser"));
        assertEquals("http://127.0.0.1:8808/apps/timetable", started.getStringExtra("url"));
        assertEquals("102", started.getStringExtra("app_id"));
        phone.settle();
        // After settling, the open request has reached the server, and app 102's stored popularity
        // is checked at 281.
        assertEquals("281", StubServer.get().store().find("apps", "app_id", "102").get("popularity").getAsString());
    }

    @Test
    public void theDetailOfAStoppedAppSaysSoAndCloses() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.start(new Intent(phone.current(), AppDetailActivity.class).putExtra("app_id", "109")
                .putExtra("KEY_FROM_SYS_MSG", true));
        phone.settle();
        // The server answers app 109 with the disabled status, so the detail shows the unavailable
        // dialog, and its confirm button finishes the detail.
        assertTrue(phone.texts().contains("该应用已停用"));
        phone.tap("确定");
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void aRecommendedAppFoundBySearchIsCancelledAndRestoredInTurn() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.tap("应用中心").tap("搜索").typeInto(0, "成绩");
        View add = row(phone.screen(), "成绩查询").findViewById(R.id.app_add_icon);
        // Each tap on add toggles app 104, a recommended app: the first tap cancels the
        // recommendation, the second adds it back with a toast and clears the cancellation, and
        // the third cancels it again.
        click(phone, add);
        assertTrue(ids(mine("1001").getAsJsonArray("cancelled_recommend")).contains("104"));
        click(phone, add);
        assertEquals("应用添加成功", Phone.toast());
        assertFalse(ids(mine("1001").getAsJsonArray("cancelled_recommend")).contains("104"));
        click(phone, add);
        assertTrue(ids(mine("1001").getAsJsonArray("cancelled_recommend")).contains("104"));
    }

    @Test
    public void theCategoryTabsFilterTheList() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.tap("应用中心").tap("生活类");
        List<String> texts = phone.texts();
        // The life tab lists only its own apps, each with its popularity, and leaves out apps of
        // other categories.
        assertOrder(texts, "校园卡", "人气 250", "失物招领", "人气 150");
        assertFalse(texts.contains("图书馆"));
        assertFalse(texts.contains("社团活动"));
    }

    @Test
    public void theUsersAppsAreSortedAndRemovedFromTheirOwnList() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.start(new Intent(phone.current(), MyAppActivity.class));
        phone.settle();
        assertOrder(phone.texts(), "图书馆", "课程表", "校园卡", "应用中心");
        phone.tap("管理");
        assertTrue(phone.current() instanceof AppManageActivity);
        click(phone, row(phone.screen(), "课程表").findViewById(R.id.btn_service_delete));
        // Deleting one app and dragging another upward happen in one session and are saved
        // together.
        drag(phone, row(phone.screen(), "校园卡"), row(phone.screen(), "图书馆"), 0.2f, 0.5f);
        phone.tap("保存");
        // Saving keeps only the remaining apps, in the dragged order, and also drops the deleted
        // app from the home list.
        assertEquals(Arrays.asList("103", "101"), ids(mine("1001").getAsJsonArray("apps")));
        assertFalse(ids(mine("1001").getAsJsonArray("home")).contains("102"));
        assertTrue(phone.current() instanceof MyAppActivity);
        assertOrder(phone.texts(), "校园卡", "图书馆", "应用中心");
        assertFalse(phone.texts().contains("课程表"));
    }

    @Test
    public void subscriptionsChangeOnTheServerAndShowAmongTheFollowedApps() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.start(new Intent(phone.current(), SubscriptionManageActivity.class));
        phone.settle();
        assertOrder(phone.texts(), "校园新闻", "教务通知", "社团活动");
        // A selected button marks an app the account follows.
        assertTrue(row(phone.screen(), "校园新闻").findViewById(R.id.add_subscription).isSelected());
        // every user follows 教务通知: it has no button
        assertEquals(View.GONE, row(phone.screen(), "教务通知").findViewById(R.id.add_subscription).getVisibility());
        View club = row(phone.screen(), "社团活动").findViewById(R.id.add_subscription);
        assertFalse(club.isSelected());
        // Following changes the selection in place and adds app 108 to the account's stored
        // subscriptions.
        click(phone, club);
        assertEquals("关注成功", Phone.toast());
        assertTrue(club.isSelected());
        assertTrue(ids(mine("1001").getAsJsonArray("subscribed")).contains("108"));

        phone.start(new Intent(phone.current(), MyAppListActivity.class));
        phone.settle();
        // The followed apps then appear in the user's app list, ahead of its follow section.
        assertOrder(phone.texts(), "校园新闻", "教务通知", "社团活动", "我的关注");
    }

    // ---- helpers ----

    static List<String> ids(JsonArray array) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array) {
            // getAsString turns number and string elements alike into strings, so ids compare as
            // text.
            ids.add(e.getAsString());
        }
        return ids;
    }

    /** The cell of an app in a grid (the home page's, or the management's). */
    static View cell(Phone phone, String name) {
        View view = text(phone.screen(), name);
        // Climbs from the label's text view to its first long-clickable ancestor; if there is
        // none, it fails once it runs out of view parents.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void longPress(Phone phone, View view) {
        view.performLongClick();
        phone.settle();
    }

    /** Taps the comment page's "评论" button (the second "评论": the first is the page's tab). */
    static void writeComment(Phone phone) {
        List<View> found = new ArrayList<>();
        all(phone.screen(), "评论", found);
        // The last match in tree order is taken.
        click(phone, found.get(found.size() - 1));
        assertTrue(phone.current() instanceof AppCommentActivity);
    }

    static void all(View root, String text, List<View> into) {
        // A hidden view hides its whole subtree, so labels inside gone or invisible parents are
        // never collected.
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only the full text counts; a label that merely contains the word is not collected.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            into.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), text, into);
            }
        }
    }
}
