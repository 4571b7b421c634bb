/*
 * Goes through contacts, search, a person's detail, custom and notice groups and editing one's own
 * profile against the StubServer. Most tests log in and reach contacts from the title panel, then
 * compare what is shown with the records StubServer holds, read back through serverUser. The
 * notice group and location picker screens are started directly with the JSON extras they read,
 * and their result is read from the Robolectric shadow once they finish.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.widget.ContactInputView;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.contact.view.CustomOrgDetailActivity;
import com.prirarix.whistle.module.contact.view.NoticeGroupDetailActivity;
import com.prirarix.whistle.module.contact.view.NoticeGroupListActivity;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;
import com.prirarix.whistle.module.myinfo.view.EditContactActivity;
import com.prirarix.whistle.module.myinfo.view.LocationInputActivity;
import com.prirarix.whistle.module.myinfo.view.UserInfoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StubServer;

/** Contacts: the org tree, search, a person's detail, custom and notice groups, and the own profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void seed() throws Exception {
        // Every test begins with the server's seed data.
        StubServer.start().reset();
    }

    /**
     * Logs in with the shared password and opens contacts from the title's right panel; it fails
     * early if another screen opens.
     */
    static Phone contacts(String number) throws Exception {
        Phone phone = StartTest.loggedIn(number, "123456");
        phone.tap(R.id.main_title_right_panel).tap("通讯录");
        assertTrue(phone.current() instanceof ContactsActivity);
        return phone;
    }

    /**
     * Reads the server's user record with the given user_id, so a test can check what the backend
     * holds after an edit.
     */
    static JsonObject serverUser(String id) {
        return StubServer.get().store().find("users", "user_id", id);
    }

    @Test
    public void aUserDrillsIntoAnOrgFindsAPersonAndChatsFromTheirDetail() throws Exception {
        Phone phone = contacts("t001");
        phone.tap("示范大学").tap("计算机学院");
        assertTrue(phone.texts().contains("软件工程一班"));
        assertTrue(phone.texts().contains("王老师"));
        // The search bar must be tapped before its field accepts text; settle lets the results
        // appear.
        phone.tap(R.id.item_search_et_ll).type(R.id.item_search_et, "张").settle();
        phone.tap("张同学");
        assertTrue(phone.current() instanceof UserDetailInfoActivity);
        assertTrue(phone.texts().contains("张同学"));
        assertTrue(phone.texts().contains("13800000003"));
        // The button on the person's card opens a chat with them.
        phone.tap(R.id.card_personal_edit);
        assertTrue(phone.current() instanceof com.prirarix.whistle.ui.ChatActivity);
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyView() throws Exception {
        Phone phone = contacts("t001");
        phone.tap(R.id.item_search_et_ll).type(R.id.item_search_et, "无此人").settle();
        assertTrue(phone.texts().contains("没有找到相关结果"));
        assertFalse(phone.texts().contains("张同学"));
    }

    @Test
    public void aFoundDepartmentOpensAsTheNextCrumb() throws Exception {
        Phone phone = contacts("t001");
        phone.tap(R.id.item_search_et_ll).type(R.id.item_search_et, "软件").settle();
        phone.tap("软件工程一班");
        assertTrue(phone.texts().contains("李同学"));
        assertTrue(phone.texts().contains("张同学"));
        // Back leaves the department's crumb, so its members are no longer listed.
        phone.back();
        assertTrue(phone.current() instanceof ContactsActivity);
        assertFalse(phone.texts().contains("李同学"));
    }

    @Test
    public void aUserEditsTheirPhoneAndTheServerHoldsIt() throws Exception {
        Phone phone = StartTest.loggedIn("s001", "123456");
        phone.tap("我的").tap("李同学").tap(R.id.btn_edit_contact);
        // The fourth text field on the form holds the phone number.
        phone.typeInto(3, "13912345678").tap("完成");
        assertEquals("修改成功", Phone.toast());
        assertTrue(phone.current() instanceof UserInfoEditActivity);
        assertTrue(phone.texts().contains("13912345678"));
        // Account s001 is user 1002 on the server, and its record now holds the new number.
        assertEquals("13912345678", serverUser("1002").get("celphone").getAsString());
        phone.back().tap("李同学");
        assertTrue(phone.texts().contains("13912345678"));
        // The cached current user is updated as well, not only the screen.
        assertEquals("13912345678", WhistleApplication.getInstance().getCurrentUser().getCelphone());
    }

    @Test
    public void aBadNumberIsRefusedAndABoundPhoneIsLocked() throws Exception {
        Phone phone = StartTest.loggedIn("s001", "123456");
        phone.tap("我的").tap("李同学").tap(R.id.btn_edit_contact);
        phone.typeInto(3, "1380000a").tap("完成");
        // The error names the row of the bad number; row 1 is the first.
        assertEquals("第1组手机号码格式不正确", Phone.toast());
        assertTrue(phone.current() instanceof EditContactActivity);
        // A refused number leaves the server record unchanged.
        assertEquals("13800000002", serverUser("1002").get("celphone").getAsString());

        ChatTest.switchUser(phone, "t001");
        phone.tap("我的").tap("王老师").tap(R.id.btn_edit_contact);
        // The first contact row in the container; for this account its phone is bound and cannot
        // be edited.
        ViewGroup row = (ViewGroup) ((ViewGroup) phone.current().findViewById(R.id.ll_container)).getChildAt(0);
        EditText bound = ((ContactInputView) row.findViewById(R.id.civ_phone)).editText;
        assertFalse(bound.isEnabled());
    }

    @Test
    public void aCustomGroupListsItsMembers() throws Exception {
        Phone phone = contacts("t001");
        phone.tap("自定义分组");
        assertTrue(phone.texts().contains("班委"));
        assertTrue(phone.texts().contains("学院通知"));
        phone.tap("班委");
        assertTrue(phone.current() instanceof CustomOrgDetailActivity);
        assertTrue(phone.texts().contains("李同学"));
        assertTrue(phone.texts().contains("张同学"));
    }

    @Test
    public void aNoticeGroupShowsItsMembersAndCanBeDeleted() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        Intent intent = new Intent(phone.current(), NoticeGroupDetailActivity.class);
        // The detail screen builds itself from this JSON; org_count 1 becomes the member count
        // shown.
        intent.putExtra("notice_group_json", "{\"group_id\":\"502\",\"group_name\":\"学院通知\",\"org_count\":1}");
        phone.start(intent);
        phone.settle();
        assertTrue(phone.texts().contains("学院通知"));
        assertTrue(phone.texts().contains("软件工程一班"));
        assertTrue(phone.texts().contains("全部成员(1)"));
        phone.tap(R.id.notice_group_detail_ll_all_member);
        assertTrue(phone.current() instanceof NoticeGroupListActivity);
        assertTrue(phone.texts().contains("软件工程一班"));
        phone.back();

        NoticeGroupDetailActivity detail = (NoticeGroupDetailActivity) phone.current();
        ViewGroup right = (ViewGroup) detail.findViewById(R.id.title_right_panel);
        // The last view in the title's right panel opens the menu that holds delete.
        right.getChildAt(right.getChildCount() - 1).performClick();
        phone.settle().tap(R.id.delete_group).tap(R.id.del);
        assertEquals("删除成功", Phone.toast());
        assertTrue(detail.isFinishing());
        // The screen finishes with result code 11 for its caller.
        assertEquals(11, Shadows.shadowOf(detail).getResultCode());
        // The group is also gone from the server's records.
        assertNull(StubServer.get().store().find("custom_groups", "group_id", "502"));
    }

    @Test
    public void theLocationPickerReturnsTheChosenPlace() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        Intent intent = new Intent(phone.current(), LocationInputActivity.class);
        intent.putExtra("KEY_TITLE", "所在地");
        intent.putExtra("ActionName", "保存");
        // The prefilled place comes in as JSON and is shown joined with dashes.
        intent.putExtra("KEY_CONTENT", "{\"province\":\"北京市\",\"city\":\"北京市\",\"district\":\"东城区\"}");
        phone.start(intent);
        phone.settle();
        LocationInputActivity location = (LocationInputActivity) phone.current();
        assertTrue(phone.texts().contains("北京市-北京市-东城区"));
        // Opens the picker and confirms it without changing the place.
        phone.tap(R.id.inputEt).tap(R.id.btn_ok);
        phone.tap("保存");
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, Shadows.shadowOf(location).getResultCode());
        String place = Shadows.shadowOf(location).getResultIntent().getStringExtra("TextContent");
        // The result comes back as JSON in the TextContent extra.
        assertTrue(place, place.contains("\"province\":\"北京市\""));
    }
}
