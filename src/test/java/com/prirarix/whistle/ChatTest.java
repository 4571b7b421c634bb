/*
 * Covers one-to-one and group chat between seeded users on the EMClient chat client, switching
 * accounts inside one test by logging out and in again. Messages sent as one user are read back as
 * another from the same client, checked through unread counts and the message list. group creates
 * a group on the chat client and also records it in the StubServer store, so app screens that ask
 * the backend can find it. EditTextHolder appends to the chat input without clearing it, which
 * @-mentions need.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.chat.view.ChatGroupNameActivity;
import com.prirarix.whistle.module.chat.view.PickAtUserActivity;
import com.prirarix.whistle.module.chat.view.UserGroupDetailActivity;
import com.prirarix.whistle.module.chat.view.UserGroupMemberListActivity;
import com.prirarix.whistle.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

/** Chat: two users of the app talk through the chat stand-in; groups, @ and mute. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void seed() throws Exception {
        // Each test begins with the server's seed data.
        StubServer.start().reset();
    }

    /** Logs the user out in the settings and the other one in. */
    static void switchUser(Phone phone, String number) {
        // Backs out until the main screen, because the settings entry is only reached from there.
        while (!(phone.current() instanceof com.prirarix.whistle.module.mainpage.view.MainActivity)) {
            phone.back();
        }
        phone.tap("我的").tap("设置").tap("退出登录").tap("确定");
        // All seeded accounts share the same password.
        phone.type(R.id.et_login_user_name, number).type(R.id.et_login_pwd, "123456").tap(R.id.btn_login);
    }

    static void send(Phone phone, String text) {
        phone.typeInto(0, text).tap("发送");
    }

    /** A group that the backend made on the chat service, with t001 as its owner. */
    static String group(String... memberIds) {
        // Chat ids are the user ids with a suffix: group("1002","1003") gives chat members
        // 1002_demo and 1003_demo and server members 1001, 1002 and 1003.
        String[] jids = new String[memberIds.length];
        JsonArray members = new JsonArray();
        // 1001 goes first in the server's member list because the current user creates the group.
        members.add("1001");
        for (int i = 0; i < memberIds.length; i++) {
            jids[i] = memberIds[i] + "_demo";
            members.add(memberIds[i]);
        }
        EMGroup group = EMClient.getInstance().groupManager().createGroup("软件工程一班群", "", jids, "", null);
        JsonObject entry = new JsonObject();
        entry.addProperty("group_id", group.getGroupId());
        entry.add("members", members);
        // Without this entry the server would know nothing of a group that exists only on the chat
        // client.
        StubServer.get().store().array("chat_groups").add(entry);
        return group.getGroupId();
    }

    @Test
    public void twoMessagesReachTheOtherUserUnreadAndOpeningThemClearsTheCount() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        // Logging in as t001 signs the chat client in as user 1001.
        assertEquals("1001_demo", EMClient.getInstance().getCurrentUser());
        phone.tap(R.id.main_title_right_panel).tap("发起聊天");
        // The chat is opened by walking the org tree down to a person.
        phone.tap("示范大学").tap("计算机学院").tap("软件工程一班").tap("李同学");
        assertTrue(phone.current() instanceof ChatActivity);
        send(phone, "hello");
        send(phone, "明天开会");
        assertTrue(phone.texts().contains("hello"));
        assertTrue(phone.texts().contains("明天开会"));

        switchUser(phone, "s001");
        assertEquals("1002_demo", EMClient.getInstance().getCurrentUser());
        phone.tap("消息");
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.contains("王老师"));
        // The unread badge shows both messages.
        assertTrue(texts.contains("2"));
        assertTrue(texts.contains("明天开会"));
        // The client's own count agrees with the badge.
        assertEquals(2, EMClient.getInstance().chatManager().getConversation("1001_demo").getUnreadMsgCount());

        phone.tap("王老师");
        assertTrue(phone.current() instanceof ChatActivity);
        assertTrue(phone.texts().contains("hello"));
        assertTrue(phone.texts().contains("明天开会"));
        phone.back();
        // Opening the conversation marks both messages read, and the badge disappears.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("1001_demo").getUnreadMsgCount());
        assertFalse(phone.texts().contains("2"));
    }

    @Test
    public void anEmptyMessageIsNotSentAndNoOneChatsWithThemself() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        WhistleUtils.openChatWithUser(phone.current(), "1003_demo", "张同学", "girl");
        phone.settle();
        // Sending with an empty input.
        phone.tap("发送");
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("1003_demo");
        // Either no conversation was created or it holds no message.
        assertTrue(conversation == null || conversation.getLastMessage() == null);

        phone.back();
        WhistleUtils.openChatWithUser(phone.current(), "1001_demo", "王老师", "girl");
        phone.settle();
        // Opening a chat with one's own id is refused: no chat screen opens and a toast appears
        // instead.
        assertFalse(phone.current() instanceof ChatActivity);
        assertEquals("不能和自己聊天", Phone.toast());
    }

    @Test
    public void inAGroupAPickedMemberIsMentionedInTheMessage() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        String groupId = group("1002", "1003");
        WhistleUtils.startGroupChat(phone.current(), groupId);
        phone.settle();
        // Typing @ in a group opens the member picker.
        EditTextHolder.append(phone, "@");
        assertTrue(phone.current() instanceof PickAtUserActivity);
        phone.tap("张同学");
        assertTrue(phone.current() instanceof ChatActivity);
        // The picked name stays in the input and the message text is appended after it.
        EditTextHolder.append(phone, "请交作业");
        phone.tap("发送");

        EMMessage sent = EMClient.getInstance().chatManager().getConversation(groupId).getLastMessage();
        assertEquals("@张同学 请交作业", ((com.hyphenate.chat.EMTextMessageBody) sent.getBody()).getMessage());
        // The mention attribute holds a JSON array with the picked member's chat id.
        assertEquals("[\"1003_demo\"]", sent.getStringAttribute(EaseConstant.MESSAGE_ATTR_AT_MSG, ""));

        switchUser(phone, "s002");
        EMConversation received = EMClient.getInstance().chatManager().getConversation(groupId);
        // On the receiving side the message arrives as one unread item.
        assertEquals(1, received.getUnreadMsgCount());
        phone.tap("消息");
        // The conversation list marks a message that mentions the user.
        assertTrue(phone.texts().contains("[有人@我]"));
    }

    @Test
    public void theGroupDetailListsTheMembersMutesTheGroupAndShowsItsName() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        String groupId = group("1002", "1003");
        WhistleUtils.startGroupChat(phone.current(), groupId);
        phone.settle().tap("群详情");
        assertTrue(phone.current() instanceof UserGroupDetailActivity);
        assertTrue(phone.texts().contains("王老师"));
        assertTrue(phone.texts().contains("李同学"));
        assertTrue(phone.texts().contains("张同学"));
        // The switch mutes the group, which the IM settings manager then reports as rejected.
        phone.tap(R.id.setting_item_switch);
        assertTrue(WhistleApplication.getInstance().imSettingManager.isGroupRejected(groupId));
        phone.tap(R.id.footer_user_group_detail_ll_all_member);
        assertTrue(phone.current() instanceof UserGroupMemberListActivity);
        assertTrue(phone.texts().contains("张同学"));
        phone.back().tap(R.id.ll_chat_group_name);
        assertTrue(phone.current() instanceof ChatGroupNameActivity);
        assertTrue(phone.texts().contains("软件工程一班群"));
    }

    /** Types at the end of the chat's input, after what is there. */
    static final class EditTextHolder {
        /**
         * Keeps the last EditText among the touchable views as the input; this fails if the window
         * has none. append keeps the current text, so an inserted mention stays in front.
         */
        static void append(Phone phone, String text) {
            android.widget.EditText input = null;
            for (View v : phone.current().getWindow().getDecorView().getTouchables()) {
                if (v instanceof android.widget.EditText) {
                    input = (android.widget.EditText) v;
                }
            }
            input.append(text);
            phone.settle();
        }
    }
}
