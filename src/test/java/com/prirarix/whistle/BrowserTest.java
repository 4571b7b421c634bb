/*
 * Drives the in-app browser's JavaScript bridge under Robolectric and checks the answers the
 * native side gives. Each test opens InnerBrowser on a local HTML page and posts a command to the
 * BrowserProxy registered as __nativeWhistleProxy, on a separate looper thread. It then reads the
 * reply from the javascript: URL the browser last loaded into the WebView. send, answer and
 * unescape make up that round trip, and calls pulls the ordered call list out of the page's own
 * script so the first test replays what the page itself would send. The network state is set
 * through Robolectric shadows before any command that reads it.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.ui.browser.BrowserProxy;
import com.prirarix.whistle.ui.browser.InnerBrowser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

/** The in-app browser: a local page's JS bridge calls, answered by the native commands. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    static final File PAGE = new File("src/test/resources/browser/bridge.html");

    @Before
    public void seed() throws Exception {
        // Resets the server's store so that each test begins from the same seeded users, schools
        // and apps.
        StubServer.start().reset();
    }

    @Test
    public void aPagesBridgeCallsComeBackWithTheHostsValues() throws Exception {
        Context app = WhistleApplication.getInstance();
        // This fixed ANDROID_ID comes back later as both deviceId and whistleId in the answer to
        // the second call.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The connection is shaped before the browser opens, so getNetworkType later reports wifi
        // with exactly this SSID and BSSID.
        onWifi("campus", "00:11:22:33:44:55");
        Phone phone = StartTest.loggedIn("t001", "123456");
        // The browser is opened from the logged-in current activity, as the app opens it, and
        // settle lets it come to the front before current() is cast to InnerBrowser.
        WhistleUtils.openInnerBrowser(phone.current(), "file://" + PAGE.getAbsolutePath(), "7", "JS 接口");
        phone.settle();
        InnerBrowser browser = (InnerBrowser) phone.current();
        WebView web = browser.findViewById(R.id.webview_player);
        assertEquals("file://" + PAGE.getAbsolutePath(), Shadows.shadowOf(web).getLastLoadedUrl());

        // The indices follow the order of the call(...) lines in bridge.html: 0 network, 1 device,
        // 2 version, 3 HTTP request, 4 goBack, so reordering the page shifts every assertion
        // below.
        List<String[]> calls = calls(PAGE);
        JSONObject net = send(web, calls.get(0));
        assertEquals("wifi", net.getString("networkType"));
        assertEquals("campus", net.getString("ssid"));
        assertEquals("00:11:22:33:44:55", net.getString("bssid"));
        assertEquals("getNetworkType:ok", net.getString("errMsg"));
        JSONObject device = send(web, calls.get(1));
        assertEquals("a1b2c3d4e5f60718", device.getString("deviceId"));
        assertEquals("a1b2c3d4e5f60718", device.getString("whistleId"));
        JSONObject version = send(web, calls.get(2));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                version.getString("whistle_version"));
        JSONObject http = send(web, calls.get(3));
        // responseData is decoded twice before it parses as the JSON the server sent.
        JSONObject reply = new JSONObject(URLDecoder.decode(URLDecoder.decode(http.getString("responseData"), "UTF-8"), "UTF-8"));
        assertEquals("示范大学", reply.getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("name"));

        // goBack answers ok first, and only after settle has the browser activity begun finishing.
        assertEquals("goBack:ok", send(web, calls.get(4)).getString("errMsg"));
        phone.settle();
        assertTrue(browser.isFinishing());
    }

    /** The browser opened by its manifest entry on the test page, as openInnerBrowser starts it. */
    static WebView openPage() throws Exception {
        // A fresh phone with no login, with the browser started straight from an intent whose
        // "url" extra is the page.
        Phone phone = Phone.boot();
        phone.start(new Intent(WhistleApplication.getInstance(), InnerBrowser.class)
                .putExtra("url", "file://" + PAGE.getAbsolutePath()));
        return phone.current().findViewById(R.id.webview_player);
    }

    @Test
    public void anUnknownCommandOrUnreadableParametersGetTheCodesOwnAnswer() throws Exception {
        WebView web = openPage();
        // An unknown command gets no answer at all, so answer runs out its polls and send returns
        // null.
        assertNull(send(web, new String[]{"1", "noSuchThing", "{}"}));
        // checkJsApi answers with one boolean per listed name, true for commands the browser
        // handles and false otherwise.
        JSONObject check = send(web, new String[]{"2", "checkJsApi", "{\"jsApiList\":[\"getVersion\",\"chooseImage\",\"noSuchThing\"]}"});
        assertTrue(check.getBoolean("getVersion"));
        assertTrue(check.getBoolean("chooseImage"));
        assertFalse(check.getBoolean("noSuchThing"));

        // Parameters that are not JSON get the Fail callback with a format error, and a toast that
        // carries the raw parameter text.
        JSONObject bad = send(web, new String[]{"3", "getVersion", "version?"});
        assertEquals("Fail", bad.getString("callback"));
        assertEquals("参数格式错误", bad.getString("errMsg"));
        assertEquals("参数错误,version?", Phone.toast());
    }

    @Test
    public void aPagesRequestCarriesItsParametersAndAFailedOneComesBackAsAFailure() throws Exception {
        WebView web = openPage();
        // A wrong password still comes back through responseData, encoded twice like a success,
        // with the server's own error message inside.
        JSONObject login = send(web, new String[]{"1", "httpRequestData", "{\"requestUrl\":\"" + StubServer.HOST
                + "/whistlenew/index.php?m=user&a=login\",\"methodName\":\"POST\",\"requestParams\":{\"student_number\":\"t001\",\"password\":\"000000\"}}"});
        JSONObject reply = new JSONObject(URLDecoder.decode(URLDecoder.decode(login.getString("responseData"), "UTF-8"), "UTF-8"));
        assertEquals("用户名或密码错误", reply.getString("errmsg"));

        // Without requestUrl the call fails at once with statusText naming the missing field.
        JSONObject noUrl = send(web, new String[]{"2", "httpRequestData", "{}"});
        assertEquals("httpRequestData:fail", noUrl.getString("errMsg"));
        assertEquals("requestUrl not found", noUrl.getString("statusText"));
        // Port 1 on loopback has nothing listening, so the request fails and the answer carries
        // status 0 on the Fail callback.
        JSONObject unreachable = send(web, new String[]{"3", "httpRequestData", "{\"requestUrl\":\"http://127.0.0.1:1/\"}"});
        assertEquals("Fail", unreachable.getString("callback"));
        assertEquals(0, unreachable.getInt("status"));
    }

    @Test
    public void aPageMayNotPullInInsecureContent() throws Exception {
        // The WebView is set never to load http content into a page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, openPage().getSettings().getMixedContentMode());
    }

    @Test
    public void theNetworkTypeFollowsTheConnection() throws Exception {
        WebView web = openPage();
        ConnectivityManager cm = (ConnectivityManager) WhistleApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile network of LTE subtype is reported as "4g", and no ssid key is added
        // for it.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        JSONObject lte = send(web, new String[]{"1", "getNetworkType", "{}"});
        assertEquals("4g", lte.getString("networkType"));
        assertFalse(lte.has("ssid"));
        // With no active network the answer is still ok but leaves out networkType.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        JSONObject none = send(web, new String[]{"2", "getNetworkType", "{}"});
        assertFalse(none.has("networkType"));
        assertEquals("getNetworkType:ok", none.getString("errMsg"));
    }

    /**
     * Makes the shadowed ConnectivityManager report a connected Wi-Fi network and the shadowed
     * WifiManager report this SSID and BSSID; the edited WifiInfo is set back on the manager so
     * later reads see it.
     */
    static void onWifi(String ssid, String bssid) {
        Context app = WhistleApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf(info).setBSSID(bssid);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    /** The page script's bridge calls, call('id', 'name', 'params'), in order. */
    static List<String[]> calls(File page) throws Exception {
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // A call matches only at the start of a line, with three single-quoted arguments that
        // contain no quote, so an indented call or one with a quote in its parameters is not
        // picked up.
        Matcher m = Pattern.compile("\\ncall\\('([^']*)', '([^']*)', '([^']*)'\\);").matcher(html);
        List<String[]> calls = new ArrayList<>();
        while (m.find()) {
            calls.add(new String[]{m.group(1), m.group(2), m.group(3)});
        }
        return calls;
    }

    /**
     * One bridge thread is shared by every send in the JVM and is recreated only when it is
     * missing or has died.
     */
    private static HandlerThread bridge;

    /**
     * Sends one call as the page's JS does, through the object the browser added as
     * window.__nativeWhistleProxy, on a looper thread that lives on as WebView's "JavaBridge"
     * thread does, and returns the answer that the browser hands back to the page (null if none).
     */
    static JSONObject send(WebView web, final String[] call) throws Exception {
        // The object the browser registered on the WebView under this name, cast to the class that
        // handles the commands.
        final BrowserProxy proxy = (BrowserProxy) Shadows.shadowOf(web).getJavascriptInterface("__nativeWhistleProxy");
        if (bridge == null || !bridge.isAlive()) {
            bridge = new HandlerThread("JavaBridge");
            bridge.start();
        }
        final CountDownLatch sent = new CountDownLatch(1);
        // issueCommand runs on the bridge thread rather than the test thread, so the browser meets
        // it off the main looper, as a WebView calls its JavaScript interfaces.
        new Handler(bridge.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                proxy.issueCommand(call[0], call[1], call[2]);
                sent.countDown();
            }
        });
        // Waits until issueCommand has returned, at most 10 seconds, before looking for the
        // answer.
        sent.await(10, TimeUnit.SECONDS);
        // The answer is matched to this call by its id, the first element.
        return answer(web, call[0]);
    }

    // Possessive runs, so a long answer does not recurse once a character.
    static final Pattern ANSWER = Pattern.compile("javascript:Whistle\\.__onCommand(\\w+)Callback\\('([^'\\\\]*+(?:\\\\.[^'\\\\]*+)*+)', '([^'\\\\]*+(?:\\\\.[^'\\\\]*+)*+)'\\);");

    /** The answer to a call, read from the script that the browser loads into the page. */
    static JSONObject answer(WebView web, String id) throws Exception {
        // Each of up to 100 rounds runs 50 ms of main-looper time, so posted loadUrl calls take
        // effect, then sleeps 20 ms; after the last round null is returned.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            String url = Shadows.shadowOf(web).getLastLoadedUrl();
            Matcher m = url == null ? null : ANSWER.matcher(url);
            // Only the latest loaded URL is checked, so an answer is found only while it is still
            // the last load. For javascript:Whistle.__onCommandFailCallback('3', '{...}'); group 1
            // is "Fail" and group 2 is "3".
            if (m != null && m.matches() && unescape(m.group(2)).equals(id)) {
                JSONObject answer = new JSONObject(unescape(m.group(3)));
                // The callback name is stored in the answer so a test can tell Fail from the other
                // outcomes.
                answer.put("callback", m.group(1));
                return answer;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static String unescape(String js) {
        // Turns the JavaScript string escapes back into plain text, so it\'s becomes it's and
        // c:\\d becomes c:\d.
        return js.replace("\\'", "'").replace("\\\\", "\\");
    }
}
