/*
 * Robolectric tests of how the app starts: guide, school choice, login and logout, restoring a
 * saved login, and the HTTP layer's results. Each test resets the StubServer first. loggedIn is
 * shared with SettingTest as the way to reach the home screen. A saved login sits in the "login"
 * preferences under "info", either as "magic" followed by Base64 JSON or as plain JSON.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.fenvolix.school.activity.SelectSchoolActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.welcome.view.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The start chain: welcome, guide, school choice, login and logout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void seed() throws Exception {
        StubServer.start().reset();
    }

    static Phone loggedIn(String number, String password) throws Exception {
        // A fresh boot shows the guide; backing out of it reaches the school choice.
        Phone phone = Phone.boot().back();
        phone.tap("示范大学");
        phone.type(R.id.et_login_user_name, number).type(R.id.et_login_pwd, password);
        // Returns after tapping login without checking the result, so a wrong password leaves the
        // phone on LoginActivity.
        return phone.tap(R.id.btn_login);
    }

    @Test
    public void aFirstStartGoesFromTheGuideToTheSchoolChoice() throws Exception {
        Phone phone = Phone.boot();
        phone.back();
        assertTrue(phone.current() instanceof SelectSchoolActivity);
        assertTrue(phone.texts().contains("示范大学"));
        assertTrue(phone.texts().contains("实验学院"));
    }

    @Test
    public void pickingASchoolAndLoggingInOpensTheHome() throws Exception {
        Phone phone = loggedIn("t001", "123456");
        assertTrue(phone.current() instanceof MainActivity);
        WhistleApplication app = WhistleApplication.getInstance();
        assertEquals("王老师", app.getCurrentUser().getName());
        assertEquals("demo", app.cloudConfig.getDomain());
        // A successful login saves the user under "info" in the "magic"-prefixed form that the
        // restore test writes by hand.
        assertTrue(app.getSharedPreferences("login", 0).getString("info", "").startsWith("magic"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Phone phone = loggedIn("t001", "654321");
        assertTrue(phone.current() instanceof LoginActivity);
        assertEquals("用户名或密码错误", Phone.toast());
        // A failed login keeps the shared default user, the same instance getDefaultUser returns.
        assertSame(UserBean.getDefaultUser(), WhistleApplication.getInstance().getCurrentUser());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        Phone phone = loggedIn("t001", "123456");
        phone.tap("我的").tap("设置").tap("退出登录").tap("确定");
        assertTrue(phone.current() instanceof LoginActivity);
        assertSame(UserBean.getDefaultUser(), WhistleApplication.getInstance().getCurrentUser());
    }

    @Test
    public void backingOutWhileASchoolsOwnBuildLoadsItsConfigOpensNoLogin() throws Exception {
        Phone.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Marking the guide as shown lets the welcome screen skip it.
        app.getSharedPreferences("app_preferences", 0).edit().putBoolean("guide_shown", true).commit();
        // a build for one school names it in the manifest and loads its config at the start
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CONFIG_DOMAIN", "demo");
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Moves the main looper clock on by 1600 ms, so work the welcome screen posted up to then
        // runs before back is pressed.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        welcome.get().onBackPressed();
        // Twenty rounds of a real 50 ms sleep plus looper idling give the background config
        // request about a second to return and run its callback. After that, no activity may have
        // been started.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNull(Shadows.shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void aSavedUserAndSchoolOpenTheHomeStraightAway() throws Exception {
        WhistleApplication app = WhistleApplication.getInstance();
        String user = "{\"user_id\":\"1001\",\"name\":\"王老师\",\"skey\":\"k\",\"jid\":\"1001_demo\"}";
        // The saved user is encoded the way a login stores it: "magic" followed by the Base64 of
        // the JSON.
        app.getSharedPreferences("login", 0).edit()
                .putString("info", "magic" + Base64.encodeToString(user.getBytes(), Base64.DEFAULT)).commit();
        app.getSharedPreferences("app_preferences", 0).edit()
                .putBoolean("guide_shown", true).putBoolean("is_ease_used", true).commit();
        // config.txt in the files directory names the school and points its main server at
        // StubServer.HOST, so the boot needs no school choice.
        java.io.FileWriter config = new java.io.FileWriter(new java.io.File(app.getFilesDir(), "config.txt"));
        config.write("{\"name\":\"示范大学\",\"domain\":\"demo\",\"url_main_server\":\""
                + StubServer.HOST + "/whistlenew/index.php\"}");
        config.close();

        Phone phone = Phone.boot();
        assertTrue(phone.current() instanceof MainActivity);
        assertEquals("王老师", app.getCurrentUser().getName());
        assertEquals("demo", app.cloudConfig.getDomain());
    }

    @Test
    public void aUserSavedAsPlainJsonIsRestoredToo() {
        WhistleApplication app = WhistleApplication.getInstance();
        // Plain JSON without the prefix is read as well; no boot is needed, because getCurrentUser
        // reads the preferences.
        app.getSharedPreferences("login", 0).edit()
                .putString("info", "{\"user_id\":\"1002\",\"name\":\"李同学\"}").commit();
        assertEquals("李同学", app.getCurrentUser().getName());
    }

    @Test
    public void theSchoolConfigComesFromTheHostThatTheSystemConfigNames() throws Exception {
        // Anonymous callbacks can only write into an effectively final holder, so each one fills
        // its own slot, which waitFor then checks.
        final HttpTask[] reply = new HttpTask[2];
        WhistleHttpApi.getInstance().getSchoolInfo("lab", new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                reply[0] = task;
            }
        });
        WhistleHttpApi.getInstance().getSchoolInfo("nowhere", new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                reply[1] = task;
            }
        });
        Phone.waitFor(reply);
        GetSchoolCloudConfigResultBean lab = (GetSchoolCloudConfigResultBean) ((DataObject) reply[0].result).getData();
        assertEquals("实验学院", lab.getItems().get(0).getName());
        // An unknown school domain comes back as status 10001 rather than as a network error.
        assertEquals(10001, ((DataObject) reply[1].result).getStatus());
    }

    @Test
    public void aServerThatCannotBeReachedReadsAsNoNetwork() throws Exception {
        final HttpTask[] reply = new HttpTask[1];
        // Nothing listens on port 1 of localhost, so the connection is refused.
        HttpExecutor.execute(new HttpTask(1, "http://127.0.0.1:1/whistlenew/index.php?m=user&a=login",
                new HashMap<String, String>(), new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                reply[0] = task;
            }
        }, DataObject.class, HttpRequest.HttpMethod.GET));
        Phone.waitFor(reply);
        // A refused connection turns into a result flagged as a network error and not ok, instead
        // of an exception reaching the callback.
        assertTrue(((DataObject) reply[0].result).isNetError());
        assertFalse(((DataObject) reply[0].result).isOk());
    }
}
