/*
 * Drives the notice editor through Phone against StubServer, logged in as t001. editor() reaches
 * the editor from the home page popup, pick() ticks receivers in the org tree, and notices() and
 * the server store show what was sent. The @Before reset gives each test the same seeded store, so
 * a refused send leaves exactly three notices. It also clears the shared receiver selection. The
 * static helpers are reused by other tests.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;
import com.prirarix.whistle.module.notice.view.SelectedUserActivity;
import com.prirarix.whistle.ui.ImageAlbumActivity;
import com.prirarix.whistle.ui.NoticeSendSucceededActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.StubServer;

/** Publishing a notice from the home page's "more" popup: receivers, an image, the send result. */
@RunWith(RobolectricTestRunner.class)
public class NoticePublishTest {

    @Before
    public void seed() throws Exception {
        // Resetting after start drops notices that an earlier test stored, which would otherwise
        // shift the counts checked below.
        StubServer.start().reset();
        // The picked receivers live in the app's one selection, which outlives a test's app.
        AppDataManager.getInstance().reset();
    }

    /** 王老师 (t001) opens the editor from the home page's "more" popup. */
    static Phone editor() throws Exception {
        // The right panel of the home page title opens the popup that NoticeReadTest.popup then
        // taps into.
        Phone phone = StartTest.loggedIn("t001", "123456").tap(R.id.main_title_right_panel);
        NoticeReadTest.popup(phone, R.id.ll_send_notice);
        // When something other than the editor is in front, it is dismissed with its "我知道了" button
        // before the editor is returned.
        if (!(phone.current() instanceof NoticePublishActivity)) {
            phone.tap("我知道了");
        }
        return phone;
    }

    /** Adds receivers from the org tree: the authority's org, then a class, then its students. */
    static Phone pick(Phone phone, String... students) {
        // The labels must match the seeded org tree exactly, including the two spaces before ">"
        // in the org row; tap throws AssertionError on a missing label.
        phone.tap(R.id.add_btn).tap("计算机学院  >").tap("软件工程一班");
        for (String student : students) {
            phone.tap(student);
        }
        // Confirming returns to the editor, with the ticks kept in AppDataManager's selection.
        return phone.tap(R.id.btn_act_select_user_ok);
    }

    static int notices() {
        // The seeded store holds three notices, so a send that was refused leaves this at 3.
        return StubServer.get().store().array("notices").size();
    }

    @Test
    public void aTeacherSendsANoticeWithAnImageToTwoStudents() throws Exception {
        Phone phone = editor();
        // The title carries &, % and +, and the students' lists below must show it unchanged.
        phone.type(R.id.notice_title, "班会 & 团日 100%").type(R.id.notice_content_detail, "周五下午+开班会");
        pick(phone, "李同学", "张同学");
        // The receiver area names the class the ticked students came from.
        assertTrue(phone.texts().contains("软件工程一班"));

        // A real 4×4 PNG gives the upload bytes whose length can be compared with what the server
        // stored.
        File image = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone.tap(R.id.pic_edit);
        assertTrue(phone.current() instanceof ImageAlbumActivity);
        // Instead of driving the album, the test sets the result the editor reads: a "path_array"
        // extra with the file's path. Finishing lets settle hand that result to the editor, which
        // started the album for a result.
        phone.current().setResult(Activity.RESULT_OK, new Intent().putExtra("path_array", new String[]{image.getPath()}));
        phone.current().finish();
        phone.settle().tap("发送");
        assertTrue(phone.current() instanceof NoticeSendSucceededActivity);

        // The newest notice is the last entry of the array.
        JsonObject sent = StubServer.get().store().array("notices").get(notices() - 1).getAsJsonObject();
        assertEquals("[\"1002\",\"1003\"]", sent.getAsJsonArray("receivers").toString());
        // msg_content is itself a JSON string. Its img_path holds full URLs under HOST +
        // "/files/", and stripping that prefix leaves the uri the file is stored under.
        JsonArray images = JsonParser.parseString(sent.get("msg_content").getAsString()).getAsJsonObject().getAsJsonArray("img_path");
        String uri = images.get(0).getAsString().substring((StubServer.HOST + "/files/").length());
        // The stored data is base64, so decoding it must give as many bytes as the PNG on disk.
        assertEquals(image.length(), java.util.Base64.getDecoder().decode(
                StubServer.get().store().find("files", "uri", uri).get("data").getAsString()).length);

        phone.tap("完成");
        // s001 and s002 are the two ticked students. Each must see the notice between the "今天" and
        // "更早" headings, marked as carrying an image.
        for (String student : new String[]{"s001", "s002"}) {
            NoticeReadTest.switchUser(phone, student).tap("我的").tap("我的通知");
            List<String> texts = phone.texts();
            assertTrue(texts.toString(), texts.indexOf("今天") < texts.indexOf("班会 & 团日 100%"));
            assertTrue(texts.indexOf("班会 & 团日 100%") < texts.indexOf("更早"));
            assertTrue(texts.contains("[图片]"));
        }
        // This runs on s002's list, the last user switched to.
        phone.tap("班会 & 团日 100%");
        assertTrue(phone.texts().contains("周五下午+开班会"));
    }

    @Test
    public void sendingIsRefusedWithoutReceiversAndNeedsContent() throws Exception {
        Phone phone = editor();
        // The one send view is kept, so its enabled state can be read as the form changes.
        TextView send = textView(phone.current().getWindow().getDecorView(), "发送");
        phone.type(R.id.notice_content_detail, "周五下午开班会");
        // performClick reaches the listener even on a disabled view. The toast shows that the
        // handler refused to send.
        assertFalse(send.isEnabled());
        phone.tap("发送");
        assertEquals("请选择接收人", Phone.toast());
        assertTrue(phone.current() instanceof NoticePublishActivity);
        assertEquals(3, notices());

        pick(phone, "李同学");
        assertTrue(send.isEnabled());
        // Content of only a space counts as empty and disables sending again.
        phone.type(R.id.notice_content_detail, " ");
        assertFalse(send.isEnabled());
    }

    @Test
    public void aTimedSendForATimeAlreadyPastIsRefused() throws Exception {
        Phone phone = editor();
        phone.type(R.id.notice_content_detail, "周五下午开班会");
        pick(phone, "李同学");
        // The selector offers the present minute, which has begun by the time of sending.
        phone.tap(R.id.time_edit).tap(R.id.tv_select).tap("发送");
        // The refusal is the order_time_before_now toast, the editor stays open and nothing is
        // stored.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_time_before_now), Phone.toast());
        assertTrue(phone.current() instanceof NoticePublishActivity);
        assertEquals(3, notices());
    }

    @Test
    public void aReceiverUntickedInTheReviewIsNotSent() throws Exception {
        Phone phone = editor();
        phone.type(R.id.notice_content_detail, "周五下午开班会");
        // At the org level a teacher row is opened directly. Below, the tick box beside the class
        // row, its parent's first child, is clicked.
        phone.tap(R.id.add_btn).tap("计算机学院  >").tap("王老师");
        ((ViewGroup) textView(phone.screen(), "软件工程一班").getParent()).getChildAt(0).performClick();
        // receiver_count opens the review screen of the selection, which lists the class and the
        // teacher.
        phone.tap(R.id.btn_act_select_user_ok).tap(R.id.receiver_count);
        assertTrue(phone.current() instanceof SelectedUserActivity);
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("软件工程一班", "王老师")));

        // A phone's back ends in the screen's finish(), which the host's back skips.
        phone.tap("王老师").current().finish();
        // The teacher's row was tapped in the review, which unticked it. Only the class's two
        // students are sent.
        phone.settle().tap("发送");
        JsonObject sent = StubServer.get().store().array("notices").get(notices() - 1).getAsJsonObject();
        assertEquals("[\"1002\",\"1003\"]", sent.getAsJsonArray("receivers").toString());
    }

    @Test
    public void thePhonesBackKeyAsksBeforeAnUnsavedNoticeIsLeft() throws Exception {
        Phone phone = editor();
        Activity editor = phone.type(R.id.notice_content_detail, "草稿内容").current();
        // Both key events go through dispatchKeyEvent, as a real key would, instead of calling
        // onBackPressed.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        phone.settle();
        // With unsaved content the back key leaves the editor open and a popup asks first.
        assertFalse(editor.isFinishing());
        NoticeReadTest.popup(phone, R.id.save_notice);
        assertTrue(editor.isFinishing());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly, without
     * trimming and without a visibility check; null if none matches.
     */
    static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSavedDraftComesBackWithItsReceivers() throws Exception {
        Phone phone = editor();
        pick(phone, "李同学");
        // Cancelling with unsaved content brings up the same save popup as the back key.
        phone.type(R.id.notice_content_detail, "草稿内容").tap("取消");
        NoticeReadTest.popup(phone, R.id.save_notice);
        assertFalse(phone.current() instanceof NoticePublishActivity);

        phone.tap(R.id.main_title_right_panel);
        NoticeReadTest.popup(phone, R.id.ll_send_notice);
        // The reopened editor holds the draft's content and its receiver, shown by the student's
        // name.
        assertTrue(phone.texts().contains("草稿内容"));
        assertTrue(phone.texts().contains("李同学"));
    }
}
