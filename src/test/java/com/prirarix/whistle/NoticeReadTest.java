package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.module.notice.view.SendedNoticeDetailActivity;
import com.prirarix.whistle.module.notice.view.SystemMessagesActivity;
import com.prirarix.whistle.ui.MyNoticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * Reading notices: the seeded notices of 王老师 (t001) reach 李同学 (s001) when the home page
 * syncs; the detail marks them read, takes the receipt, collects, shares and downloads, and the
 * sender's detail shows who read and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeReadTest {

    @Before
    public void seed() throws Exception {
        StubServer.start().reset();
    }

    /** 李同学's received notices. */
    static Phone received() throws Exception {
        return StartTest.loggedIn("s001", "123456").tap("我的").tap("我的通知");
    }

    /** The current user logs out from "我的" and another one logs in. */
    static Phone switchUser(Phone phone, String number) {
        while (!(phone.current() instanceof com.prirarix.whistle.module.mainpage.view.MainActivity)) {
            phone.back();
        }
        phone.tap("我的").tap("设置").tap("退出登录").tap("确定");
        return phone.type(R.id.et_login_user_name, number).type(R.id.et_login_pwd, "123456").tap(R.id.btn_login);
    }

    /** The sender's detail of a notice, as its manifest entry opens it. */
    static Phone sentDetail(Phone phone, String msgId) {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), SendedNoticeDetailActivity.class)
                .putExtra("message", "{\"msg_id\":\"" + msgId + "\"}"));
        return phone.settle();
    }

    /** Taps a view in the popup window shown last. */
    static Phone popup(Phone phone, int id) {
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(id).performClick();
        return phone.settle();
    }

    /** The texts of each page (list) of the sender's detail, first page first. */
    static List<List<String>> pages(Phone phone) {
        List<List<String>> pages = new ArrayList<>();
        collectLists(phone.current().getWindow().getDecorView(), pages);
        return pages;
    }

    private static void collectLists(View view, List<List<String>> into) {
        if (view instanceof ListView && view.getId() == R.id.lv_list) {
            List<String> texts = new ArrayList<>();
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.item_list_double_line_tv_name)).getText().toString());
            }
            into.add(texts);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    static JsonObject serverNotice(String msgId) {
        return StubServer.get().store().find("notices", "msg_id", msgId);
    }

    @Test
    public void aReceivedNoticeIsMarkedReadAndTheSenderSeesTheReader() throws Exception {
        Phone phone = received();
        assertTrue(phone.texts().contains("运动会通知"));
        phone.tap("图书馆闭馆通知");
        assertTrue(phone.current() instanceof NoticeDetailActivity);
        assertTrue(phone.texts().contains("本周六图书馆闭馆一天，请提前借还图书。"));
        assertTrue(phone.texts().contains("1人已读"));

        switchUser(phone, "t001");
        sentDetail(phone, "2");
        assertTrue(phone.texts().contains("已读"));
        List<List<String>> pages = pages(phone);
        assertEquals("[李同学]", pages.get(0).toString());
        assertEquals("[张同学]", pages.get(1).toString());
    }

    @Test
    public void theMarkPagesOfASentNoticeStayWhenTheSystemMakesTheScreenAgain() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), SendedNoticeDetailActivity.class)
                .putExtra("message", "{\"msg_id\":\"2\",\"is_receipt\":1}"));
        phone.settle();
        assertEquals("[[], [李同学, 张同学]]", pages(phone).toString());
        phone.recreate();
        assertEquals("[[], [李同学, 张同学]]", pages(phone).toString());
    }

    @Test
    public void aReceiptAnswerReachesTheSender() throws Exception {
        Phone phone = received().tap("运动会通知");
        phone.tap("不参加").tap(R.id.btn_receipt_confirm);
        assertEquals("提交成功", Phone.toast());
        assertTrue(phone.current() instanceof MyNoticeActivity);
        phone.tap("运动会通知");
        assertTrue(phone.texts().contains("已提交"));

        switchUser(phone, "t001");
        sentDetail(phone, "1");
        assertTrue(phone.texts().contains("已回执"));
        List<List<String>> pages = pages(phone);
        assertEquals("[李同学]", pages.get(0).toString());
        assertEquals("[张同学]", pages.get(1).toString());
        assertEquals("1", serverNotice("1").getAsJsonArray("receipts").get(0).getAsJsonObject().get("receipt_opt").getAsString());
    }

    @Test
    public void collectingPutsTheNoticeInTheCollectedList() throws Exception {
        Phone phone = received().tap("收藏的");
        assertFalse(phone.texts().contains("运动会通知"));
        phone.tap("收到的").tap("运动会通知").tap(R.id.title_right_panel);
        popup(phone, R.id.collect_panel);
        assertEquals("收藏成功", Phone.toast());
        phone.back().tap("收藏的");
        assertTrue(phone.texts().contains("运动会通知"));
        assertFalse(phone.texts().contains("图书馆闭馆通知"));
    }

    @Test
    public void sharingNeedsTheChosenAppInstalled() throws Exception {
        Phone phone = received().tap("运动会通知").tap(R.id.title_right_panel);
        popup(phone, R.id.share_panel);
        popup(phone, R.id.tv_wechat);
        assertEquals("请先安装微信客户端", Phone.toast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        phone.tap(R.id.title_right_panel);
        popup(phone, R.id.share_panel);
        popup(phone, R.id.tv_wechat);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ssdk_oks_share_completed), Phone.toast());
    }

    @Test
    public void anAttachmentDownloadsFromTheFileServer() throws Exception {
        Phone phone = received().tap("运动会通知").tap(R.id.notice_detail_file1);
        popup(phone, R.id.popup_first_line);
        File file = new File(WhistleUtils.getDownloadDir(), WhistleUtils.getLocalFileName("日程安排.txt", "1"));
        assertEquals("上午：开幕式\n下午：比赛\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(phone.current() instanceof NoticeDetailActivity);

        // Once downloaded, the file is offered for viewing rather than downloading.
        phone.tap(R.id.notice_detail_file1);
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.core_view),
                ((TextView) window.getContentView().findViewById(R.id.popup_first_line)).getText().toString());
    }

    @Test
    public void aSystemMessageGoesToTheSystemMessagesAndNotToTheNotices() throws Exception {
        Phone phone = received();
        assertFalse(phone.texts().contains("欢迎使用示范大学校园应用。"));
        DataManager data = WhistleApplication.getInstance().dataManager;
        int unread = data.getUnreadCount();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), SystemMessagesActivity.class));
        phone.settle();
        assertTrue(phone.texts().toString(), phone.texts().contains("欢迎使用示范大学校园应用。"));
        // Opening the list reads the message.
        assertEquals(unread - 1, data.getUnreadCount());
    }
}
