/*
 * Robolectric tests that drive the settings screens reached from the "我的" tab through Phone, which
 * taps views by label or id, types into fields and reads toasts and visible texts. Results are
 * checked on screen and in the StubServer's store, where codes, reports and passwords land. Most
 * tests start from StartTest.loggedIn with the seeded password 123456, so they depend on the
 * server's seeded accounts and schools. Some state outlives a single test: singletons and
 * preferences. seed and chinese put that state back, one before and one after each test.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvolix.school.activity.SelectSchoolActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirarix.baselib.util.LanguageManager;
import com.prirarix.baselib.util.PrefsHelper;
import com.prirarix.baselib.util.SettingsPrefs;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.StatisticClient;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.setting.view.AccountSafeActivity;
import com.prirarix.whistle.module.setting.view.BindPhoneActivity;
import com.prirarix.whistle.module.setting.view.ChangePasswordActivity;
import com.prirarix.whistle.module.setting.view.EggshellActivity;
import com.prirarix.whistle.module.setting.view.GetBackPasswordActivity;
import com.prirarix.whistle.module.setting.view.ServiceArgumentActivity;
import com.prirarix.whistle.module.setting.view.VersionIntroActivity;
import com.prirarix.whistle.ui.FeedBackActivity;
import com.prirarix.whistle.ui.QuestionFeedBackActivity;
import com.prirarix.whistle.ui.browser.InnerBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import server.StubServer;

/** Settings from the "我的" page: account safety, language, notices, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Runs before every test and resets the server's store, so codes, reports and changed
     * passwords from an earlier test cannot leak into the next one.
     */
    @Before
    public void seed() throws Exception {
        StubServer.start().reset();
        // The logout asks StatisticClient, a singleton that keeps the Application it first met.
        StatisticClient.getInstance().application = WhistleApplication.getInstance();
    }

    /** The language choice lives in a singleton's preferences, which outlive a test: back to Chinese. */
    @After
    public void chinese() {
        Application app = RuntimeEnvironment.getApplication();
        // The choice is put back in both stores written here, the language manager's own context
        // and SettingsPrefs, so the next test starts in Chinese whichever one is read.
        PrefsHelper.putInt(LanguageManager.getInstance(app).context, "language_select", 1);
        SettingsPrefs.putInt("language_select", 1);
    }

    /**
     * Logs in with the seeded password and opens the "我的" tab, returning the same Phone so calls
     * can be chained.
     */
    static Phone mine(String number) throws Exception {
        return StartTest.loggedIn(number, "123456").tap("我的");
    }

    /**
     * Resolves a string resource in the application's current configuration, so assertions follow
     * the resource files rather than a copied literal.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fills the three password fields and taps OK without checking anything; callers read the
     * toast and the current screen themselves.
     */
    private static Phone changePassword(Phone phone, String old, String neu, String confirm) {
        return phone.type(R.id.et_change_pwd_old, old).type(R.id.et_change_pwd_new, neu)
                .type(R.id.et_change_pwd_verify, confirm).tap(R.id.btn_change_pwd_ok);
    }

    /**
     * Expects the login screen to be showing; the outcome is left to the caller, as with
     * changePassword.
     */
    private static Phone login(Phone phone, String number, String password) {
        return phone.type(R.id.et_login_user_name, number).type(R.id.et_login_pwd, password).tap(R.id.btn_login);
    }

    @Test
    public void aChangedPasswordIsTheOneThatWorksAtTheNextLogin() throws Exception {
        Phone phone = mine("t001").tap("账号与安全").tap("修改密码");
        changePassword(phone, "123456", "abc12345", "abc12345");
        assertEquals(text(R.string.change_password_succeed), Phone.toast());
        assertTrue(phone.current() instanceof AccountSafeActivity);

        // Going back leaves account safety for the "我的" tab; the logout asks for confirmation,
        // hence the tap on "确定".
        phone.back().tap("设置").tap("退出登录").tap("确定");
        // The old password must now fail with the server's message, and only the new one may reach
        // MainActivity.
        login(phone, "t001", "123456");
        assertTrue(phone.current() instanceof LoginActivity);
        assertEquals("用户名或密码错误", Phone.toast());
        login(phone, "t001", "abc12345");
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void usageThatAnEarlierRunSavedGoesUpWithTheReportAtLogout() throws Exception {
        Phone phone = mine("t001");
        // Writes one saved usage record of 60 seconds, from 1000 to 1060, as if left by a previous
        // run.
        AppPreferences.putString("used_time_history", "[{\"beginTime\":1000,\"endTime\":1060,\"usedTime\":60}]");
        // the app starts again: the statistics client is made anew
        Field instance = StatisticClient.class.getDeclaredField("instance");
        // Clearing the static field makes the next getInstance build a fresh client, as a new
        // process would, so the logout report has to pick up the saved record.
        instance.setAccessible(true);
        instance.set(null, null);
        phone.tap("设置").tap("退出登录").tap("确定");
        // The last entry is the newest report. It is a JSON string whose used_time field is itself
        // JSON text, so it is parsed twice.
        JsonArray reports = StubServer.get().store().array("reports");
        String optfun = reports.get(reports.size() - 1).getAsString();
        JsonArray used = JsonParser.parseString(JsonParser.parseString(optfun).getAsJsonObject()
                .get("used_time").getAsString()).getAsJsonArray();
        // The saved record plus one more entry gives 2, with the saved one (beginTime 1000) first.
        assertEquals(2, used.size());
        assertEquals(1000, used.get(0).getAsJsonObject().get("beginTime").getAsLong());
    }

    @Test
    public void aWrongCurrentPasswordShowsTheCodesErrorAndKeepsThePassword() throws Exception {
        Phone phone = mine("t001").tap("账号与安全").tap("修改密码");
        changePassword(phone, "654321", "abc12345", "abc12345");
        assertEquals(text(R.string.change_current_password_error), Phone.toast());
        assertTrue(phone.current() instanceof ChangePasswordActivity);
        // Reading the store directly shows the server kept user 1001's password, not just that the
        // screen stayed put.
        assertEquals("123456", StubServer.get().store().find("users", "user_id", "1001").get("password").getAsString());
    }

    @Test
    public void theFormRefusesABadNewPasswordBeforeAskingTheServer() throws Exception {
        Phone phone = mine("t001").tap("账号与安全").tap("修改密码");
        // "abc" breaks the rule for new passwords; the next try has a confirmation that differs by
        // its last character; the third reuses the old password. Each gets its own toast.
        changePassword(phone, "123456", "abc", "abc");
        assertEquals(text(R.string.change_pwd_error_hint_rule), Phone.toast());
        changePassword(phone, "123456", "abc12345", "abc12346");
        assertEquals(text(R.string.confirm_pwd_not_equal_new_pwd), Phone.toast());
        changePassword(phone, "123456", "123456", "123456");
        assertEquals(text(R.string.old_pwd_equal_new_pwd), Phone.toast());
        assertTrue(phone.current() instanceof ChangePasswordActivity);
        // Nothing reached the server: the stored password is unchanged after all three refusals.
        assertEquals("123456", StubServer.get().store().find("users", "user_id", "1001").get("password").getAsString());
    }

    @Test
    public void aPhoneIsBoundWithTheCodeSentToIt() throws Exception {
        // s001 starts without a bound phone, as the sibling test asserts. Binding takes two steps:
        // phone number plus login password, then the code.
        Phone phone = mine("s001").tap("账号与安全").tap("绑定手机");
        phone.typeInto(0, "13912345678").typeInto(1, "123456").tap("下一步");
        // The server records each code it sends; after the reset, index 0 is the code for this
        // request.
        JsonObject sms = StubServer.get().store().array("phone_codes").get(0).getAsJsonObject();
        assertEquals("13912345678", sms.get("celphone").getAsString());
        phone.typeInto(0, sms.get("code").getAsString()).tap(text(R.string.submit));
        assertEquals("绑定成功", Phone.toast());
        assertTrue(phone.current() instanceof AccountSafeActivity);

        UserBean user = WhistleApplication.getInstance().getCurrentUser();
        assertTrue(user.hasBindPhone());
        assertEquals("13912345678", user.getCelphone());
        phone.back().tap("账号与安全");
        // The account screen masks the middle four digits: 13912345678 shows as 139****5678.
        assertTrue(phone.texts().contains("139****5678"));
    }

    @Test
    public void aWrongLoginPasswordOrCodeDoesNotBindThePhone() throws Exception {
        Phone phone = mine("s001").tap("账号与安全").tap("绑定手机");
        // A wrong login password stops the flow at the first step, which is why "下一步" is still on
        // screen.
        phone.typeInto(0, "13912345678").typeInto(1, "000000").tap("下一步");
        assertEquals("登录密码错误", Phone.toast());
        assertTrue(phone.texts().contains("下一步"));

        phone.typeInto(1, "123456").tap("下一步");
        // "999999x" cannot match a sent code, so the second step rejects it and the user stays
        // unbound.
        phone.typeInto(0, "999999x").tap(text(R.string.submit));
        assertEquals("验证码错误", Phone.toast());
        assertTrue(phone.current() instanceof BindPhoneActivity);
        assertFalse(WhistleApplication.getInstance().getCurrentUser().hasBindPhone());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToTheBoundPhone() throws Exception {
        // Backing out of the guide lands on the school choice, and picking the school opens the
        // login screen.
        Phone phone = Phone.boot().back().tap("示范大学");
        phone.type(R.id.et_login_user_name, "s002").tap(R.id.tv_login_find_pwd).tap("下一步");
        // s002 has no bound phone, so the reset is refused at the first step and the screen does
        // not change.
        assertEquals("该账号未绑定手机，请联系管理员重置密码", Phone.toast());
        assertTrue(phone.current() instanceof GetBackPasswordActivity);
        assertTrue(phone.texts().contains("下一步"));

        phone.typeInto(0, "t001").tap("下一步");
        JsonObject sms = StubServer.get().store().array("pwd_codes").get(0).getAsJsonObject();
        assertEquals("13800000001", sms.get("celphone").getAsString());
        // The second step holds three fields: code, new password and confirmation. The wrong code
        // keeps the step open, with its hint still shown.
        phone.typeInto(0, "999999x").typeInto(1, "abc12345").typeInto(2, "abc12345").tap(text(R.string.submit));
        assertEquals("验证码错误", Phone.toast());
        assertTrue(phone.texts().contains("验证码已发送到账号绑定的手机"));
        // Only the code field is retyped; the new-password fields keep what was typed before.
        phone.typeInto(0, sms.get("code").getAsString()).tap(text(R.string.submit));
        assertTrue(phone.current() instanceof LoginActivity);

        login(phone, "t001", "123456");
        assertEquals("用户名或密码错误", Phone.toast());
        login(phone, "t001", "abc12345");
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void switchingToEnglishShowsTheHomePageInEnglish() throws Exception {
        // Saving the language returns straight to MainActivity.
        Phone phone = mine("t001").tap("设置").tap("语言设置").tap("English").tap("保存");
        assertTrue(phone.current() instanceof MainActivity);
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Home", "Messages", "Calendar", "Me")));
        // Asking the activity for a resource shows its configuration switched to English, beyond
        // the tab labels drawn on screen.
        assertEquals("Contacts", phone.current().getString(R.string.contacts));
    }

    @Test
    public void turningTheSoundOffLastsBeyondTheScreen() throws Exception {
        Phone phone = mine("t001").tap("设置");
        // Each settings row holds a view with id setting_item_switch, so the lookup is scoped to
        // the setting_voice row to get the sound switch.
        CompoundButton sound = phone.current().findViewById(R.id.setting_voice).findViewById(R.id.setting_item_switch);
        assertTrue(sound.isChecked());
        sound.performClick();
        // settle lets the click's pending work finish before leaving, and reopening builds a new
        // screen that must read the saved state.
        phone.settle().back().tap("设置");
        sound = phone.current().findViewById(R.id.setting_voice).findViewById(R.id.setting_item_switch);
        assertFalse(sound.isChecked());
        // Fresh IMSettingManager instances read the persisted values; vibration still on shows
        // that only sound changed.
        assertFalse(new IMSettingManager().isSoundEnabled());
        assertTrue(new IMSettingManager().isVibrateEnabled());
    }

    @Test
    public void theWeChatServiceIsUnboundAndANewCodeIsGiven() throws Exception {
        Phone phone = mine("t001").tap("设置").tap("消息提示设置");
        assertTrue(phone.texts().contains("解除绑定"));
        // Unbinding asks for confirmation; afterwards the unbind entry is gone and a code can be
        // requested.
        phone.tap("解除绑定").tap("确定");
        assertFalse(phone.texts().contains("解除绑定"));
        phone.tap("获取验证码");
        String code = StubServer.get().store().object("wx_codes").get("1001").getAsString();
        StringBuilder shown = new StringBuilder();
        // The code shows one digit per view, so all single-digit texts are joined in screen order.
        // This relies on no other single-digit text being visible.
        for (String t : phone.texts()) {
            if (t.length() == 1 && Character.isDigit(t.charAt(0))) {
                shown.append(t);
            }
        }
        assertEquals(code, shown.toString());
        assertFalse(phone.texts().contains("获取验证码"));
    }

    @Test
    public void aboutShowsTheVersionStateAndTheAgreement() throws Exception {
        Phone phone = mine("t001").tap("关于");
        assertTrue(phone.texts().contains(text(R.string.already_new_version)));
        phone.tap(text(R.string.service_agreement));
        assertTrue(phone.current() instanceof InnerBrowser);
        String url = phone.current().getIntent().getStringExtra("url");
        // The agreement opens in the in-app browser, with a URL built from the server host, the
        // Chinese agreement path and a query that starts with platform, language and version.
        assertTrue(url, url.startsWith(StubServer.HOST + "/agreements/zh?platform=android&language=zh&version="));
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedForUpdate() throws Exception {
        // Raises the version the server reports for android before the about screen asks for it.
        StubServer.get().store().object("app_versions").getAsJsonObject("android").addProperty("version", "5.11.0");
        Phone phone = mine("t001").tap("关于");
        assertTrue(phone.current().findViewById(R.id.has_new_version).getVisibility() == View.VISIBLE);
        phone.tap(text(R.string.version_update));
        // The update prompt shows the server's release notes, which include "修复已知问题".
        assertTrue(phone.texts().toString(), phone.texts().contains("修复已知问题"));
    }

    @Test
    public void withoutAnAgreementUrlTheAppShowsItsOwnAgreement() throws Exception {
        // Emptying the school's protocol_url makes the about screen open the app's own agreement
        // screen instead of the browser.
        StubServer.get().store().find("schools", "domain", "demo").getAsJsonObject("config")
                .getAsJsonObject("app_cfg").addProperty("protocol_url", "");
        Phone phone = mine("t001").tap("关于").tap(text(R.string.service_agreement));
        assertTrue(phone.current() instanceof ServiceArgumentActivity);
        assertTrue(((TextView) phone.current().findViewById(R.id.content)).getText().toString().contains("欢迎使用Whistle"));
    }

    @Test
    public void tenTapsOnTheIconSwitchTheSchool() throws Exception {
        Phone phone = mine("t001").tap("关于");
        View icon = phone.current().findViewById(R.id.top_icon);
        for (int i = 0; i < 10; i++) {
            // The clicks go straight to the view; settle then runs whatever they posted before the
            // screen is checked.
            icon.performClick();
        }
        phone.settle();
        assertTrue(phone.current() instanceof EggshellActivity);
        phone.tap(R.id.btn_change_school);
        assertTrue(phone.current() instanceof SelectSchoolActivity);
        assertTrue(phone.texts().contains("实验学院"));
        // Changing school also drops the login, leaving the shared default user in place.
        assertSame(UserBean.getDefaultUser(), WhistleApplication.getInstance().getCurrentUser());
    }

    @Test
    public void theVersionIntroListsTheNewestVersionFirst() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        // The version intro is started by intent directly rather than through taps.
        phone.start(new Intent(phone.current(), VersionIntroActivity.class));
        List<String> texts = phone.settle().texts();
        // Texts alternate between a version title and its notes, newest first: V5.10.0, its two
        // note lines, then V5.9.0.
        assertEquals("V5.10.0", texts.get(0));
        assertEquals("- 新增语言设置\n- 修复已知问题", texts.get(1));
        assertEquals("V5.9.0", texts.get(2));
    }

    @Test
    public void feedbackIsSentWithTheUsersPhoneAsContact() throws Exception {
        Phone phone = mine("t001").tap("意见反馈");
        // The contact field starts filled with the logged-in user's phone, 13800000001.
        assertTrue(phone.texts().contains("13800000001"));
        phone.type(R.id.content_et, "通知列表加载慢").tap(text(R.string.commit));
        assertEquals(text(R.string.feedback_commit_succeed), Phone.toast());
        assertTrue(phone.current() instanceof MainActivity);
        // Sent feedback is kept in the "umeng_feedback" preferences: text under reply_0, sent flag
        // under sent_0, contact under contact_contact.
        android.content.SharedPreferences fb = phone.current().getSharedPreferences("umeng_feedback", 0);
        assertEquals("通知列表加载慢", fb.getString("reply_0", null));
        assertTrue(fb.getBoolean("sent_0", false));
        assertEquals("13800000001", fb.getString("contact_contact", null));
    }

    @Test
    public void feedbackThatIsBlankOrTooLongIsNotSent() throws Exception {
        Phone phone = mine("t001").tap("意见反馈");
        // Spaces only count as empty content.
        phone.type(R.id.content_et, "   ").tap(text(R.string.commit));
        assertEquals(text(R.string.feedback_content_not_null), Phone.toast());
        // new char[141] holds 141 NUL characters, and the replace turns them into 141 '长', which
        // the form rejects as too long.
        phone.type(R.id.content_et, new String(new char[141]).replace('\0', '长')).tap(text(R.string.commit));
        assertEquals(text(R.string.content_too_long), Phone.toast());
        assertTrue(phone.current() instanceof FeedBackActivity);
        // Neither refusal wrote a reply, so nothing was stored for sending.
        assertFalse(phone.current().getSharedPreferences("umeng_feedback", 0).contains("reply_0"));
    }

    @Test
    public void aQuestionIsSentFromTheLoginScreen() throws Exception {
        Phone phone = Phone.boot().back().tap("示范大学");
        phone.tap(R.id.tv_login_feedback);
        assertTrue(phone.current() instanceof QuestionFeedBackActivity);
        // The chosen category is what gets stored as the reply text, here "问题分类：无法登录".
        phone.tap("无法登录").type(R.id.et_user_connect, "qq 10001").tap("提交");
        assertEquals(text(R.string.question_feedback_successfully), Phone.toast());
        assertTrue(phone.current() instanceof LoginActivity);
        assertEquals("问题分类：无法登录",
                phone.current().getSharedPreferences("umeng_feedback", 0).getString("reply_0", null));
    }
}
