/*
 * Bridges a page in a WebView to native command classes. Page script calls issueCommand with an
 * id, a command name and JSON parameters, and the proxy builds the matching command class by
 * reflection and runs its execute method. Results go back through the send*Result methods. Each
 * builds a javascript: URL that calls a Whistle.__onCommand*Callback function with the command id
 * and an escaped JSON payload, then loads it on the main thread. The auth flag is checked before
 * anything else in every command call.
 */
package com.prirarix.whistle.ui.browser;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.baselib.widget.ToastUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserProxy {

    /**
     * Bound to the main looper; runOnUiThread posts through it so WebView calls happen on the UI
     * thread whatever thread the caller is on.
     */
    private Handler mainHandler;

    /**
     * Prefix that wrapFileSchema puts in front of local paths.
     */
    public static final String URL_SCHEMA_WS = "wslocal://";

    /**
     * Key under which callbacks carry the outcome string, for example "chooseImage:ok" or
     * "chooseImage:cancel".
     */
    private static final String KEY_ERR_MSG = "errMsg";

    public final static String KEY_PARAM = "param";

    public final static String KEY_FROM_JS_SDK = "from_js_sdk";

    public final static String CMD_SET_ORIENTATION = "setOrientation";

    public final static String CMD_SCAN_QR_CODE = "scanQRCode";

    private static final String TAG = BrowserProxy.class.getSimpleName();

    public static final int REQUEST_CODE_SCAN_QR_CODE = 10000;

    private InnerBrowser context;

    WebView webview;

    private String appId;

    /**
     * Checked first by issueCommand and returned by configApp; while false, every command is
     * answered with an auth failure callback and a toast.
     */
    private boolean isAuthed = true;

    /**
     * Exposed to page script; reports the current auth flag.
     */
    @JavascriptInterface
    public boolean configApp(String appInfo) {
        return isAuthed;
    }

    public BrowserProxy(InnerBrowser context, WebView webview, String appId) {
        this.context = context;
        this.webview = webview;
        this.appId = appId;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 封装本地文件schema
     *
     * @param url
     * @return
     */
    public static String wrapFileSchema(String url) {
        if (!url.startsWith("://"))
            return URL_SCHEMA_WS + url;
        return url;
    }

    /**
     * 获得Browser
     *
     * @return
     */
    public InnerBrowser getBrowser() {
        return this.context;
    }

    /**
     * 交给proxy持有的WebView类来获取
     */
    public WebView getWebView() {
        return webview;
    }

    /**
     * 调试代码，将js的调用输出
     *
     * @param out
     */
    @JavascriptInterface
    public void debugOut(String out) {
        LogUtils.debug(TAG, "debugOut=====>" + out);

    }

    /**
     * Posting queues the Runnable even when already on the main thread, so callbacks reach the
     * page in the order they were sent.
     */
    public void runOnUiThread(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * 转义后放入JS单引号字符串中，避免内容破坏脚本或注入代码
     */
    private static String escapeJs(String s) {
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would be doubled too. Example: O'Ne\x becomes O\'Ne\\x. A null
        // input stays null and is concatenated by callers as the text "null".
        if (s == null)
            return null;
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 执行成功后调用此方法，向JS SDK回调
     *
     * @param cmdId
     * @param cmdName
     * @param result
     */
    public void sendSucceedResult(String cmdId, String cmdName, JSONObject result) {
        // Adds errMsg "<cmdName>:ok" to the caller's own object before serialising; for cmdName
        // "getNetworkType" the page sees errMsg "getNetworkType:ok".
        JsonUtils.put(result, KEY_ERR_MSG, cmdName + ":ok");
        // Both arguments are escaped and wrapped in single quotes, so the page receives two
        // strings and must parse the second as JSON.
        final String fullCmd = "javascript:Whistle.__onCommandSuccessCallback('" + escapeJs(cmdId) + "', '"
                + escapeJs(String.valueOf(result)) + "');";
        LogUtils.debug(TAG, "sendSucceedResult   cmdId:" + cmdId + "   result:" + result
                + "   fullCmd:" + fullCmd);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(fullCmd);
            }
        });
    }

    /**
     * 执行失败后调用此方法，向JS SDK回调
     *
     * @param cmdId
     * @param cmdName
     * @param errMsg
     */
    public void sendFailedResult(String cmdId, String cmdName, String errMsg) {
        JSONObject result = new JSONObject();
        // errMsg is passed exactly as given, not in the "<cmdName>:fail" form used by the overload
        // with an HTTP status.
        JsonUtils.put(result, KEY_ERR_MSG, errMsg);
        final String fullCmd = "javascript:Whistle.__onCommandFailCallback('" + escapeJs(cmdId) + "', '"
                + escapeJs(String.valueOf(result)) + "');";
        LogUtils.debug(TAG, "sendFailedResult   cmdId:" + cmdId + "   result:" + result + "   fullCmd:"
                + fullCmd);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(fullCmd);
            }
        });
    }

    /**
     * 执行失败后调用此方法，带上HTTP状态，向JS SDK回调
     */
    public void sendFailedResult(String cmdId, String cmdName, int status, String statusText) {
        JSONObject result = new JSONObject();
        // Payload example: cmdName "downloadImage", status 404 gives
        // {"errMsg":"downloadImage:fail","status":404,"statusText":...}.
        JsonUtils.put(result, KEY_ERR_MSG, cmdName + ":fail");
        JsonUtils.put(result, "status", status);
        JsonUtils.put(result, "statusText", statusText);
        final String fullCmd = "javascript:Whistle.__onCommandFailCallback('" + escapeJs(cmdId) + "', '"
                + escapeJs(String.valueOf(result)) + "');";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(fullCmd);
            }
        });
    }

    /**
     * 执行中向JS SDK回调进度
     */
    public void sendProgressResult(String cmdId, String cmdName, JSONObject result) {
        // The caller's payload is sent untouched; no errMsg is added and nothing is logged.
        final String fullCmd = "javascript:Whistle.__onCommandProgressCallback('" + escapeJs(cmdId) + "', '"
                + escapeJs(String.valueOf(result)) + "');";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(fullCmd);
            }
        });
    }

    /**
     * 调用取消的结果
     *
     * @param cmdId
     * @param cmdName
     */
    public void sendCancelResult(String cmdId, String cmdName) {
        JSONObject result = new JSONObject();
        // Cancellation uses its own callback function and errMsg "<cmdName>:cancel".
        JsonUtils.put(result, KEY_ERR_MSG, cmdName + ":cancel");
        final String fullCmd = "javascript:Whistle.__onCommandCancelCallback('" + escapeJs(cmdId) + "', '"
                + escapeJs(String.valueOf(result)) + "');";
        LogUtils.debug(TAG, "sendCancelResult   cmdId:" + cmdId + "   result:" + result + "   fullCmd:"
                + fullCmd);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(fullCmd);
            }
        });
    }

    /**
     * 获得命令的完整类名，通过反射；先找本包，再找 module.browser.sdk
     * 
     * @param cmdName
     * @return
     * @throws ClassNotFoundException
     */
    Class findClass(String cmdName) throws ClassNotFoundException {
        // Only the first character is upper-cased and "Command" is appended: "checkJsApi" becomes
        // "CheckJsApiCommand". An empty name throws StringIndexOutOfBoundsException and a null
        // name NullPointerException.
        String simpleName = cmdName.substring(0, 1).toUpperCase() + cmdName.substring(1) + "Command";
        try {
            // This package is tried first, so a class here hides one with the same name in
            // module.browser.sdk; if neither exists, the second lookup's ClassNotFoundException
            // propagates.
            return Class.forName("com.prirarix.whistle.ui.browser." + simpleName);
        } catch (ClassNotFoundException e) {
            return Class.forName("com.prirarix.whistle.module.browser.sdk." + simpleName);
        }
    }

    /**
     * Called from page script on the WebView's JavaScript thread, which is why every result goes
     * back through runOnUiThread.
     */
    @JavascriptInterface
    public void issueCommand(String cmdId, String cmdName, String params) {
        LogUtils.debug(TAG, "issueCommand    cmdId:" + cmdId + "   cmdName:" + cmdName + "    paras:"
                + params);

        if (!isAuthed) {
            getBrowser();
            ToastUtils.makeText("该应用未认证或认证失败", 0).show();
            sendFailedResult(cmdId, cmdName, "应用未认证或认证失败");
            return;
        }

        // Invalid JSON leaves this null, which the next check answers with a failure callback.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            getBrowser();
            ToastUtils.makeText("参数错误," + params, 0).show();
            sendFailedResult(cmdId, cmdName, "参数格式错误");
            return;
        }

        try {
            Class superClass = findClass(cmdName);
            // Each command class needs a public constructor taking (BrowserProxy, String, String)
            // and a public execute(JSONObject), which may be inherited.
            Constructor c = superClass.getConstructor(new Class[] { BrowserProxy.class,
                    String.class, String.class });
            Object object = c.newInstance(new Object[] { this, cmdId, cmdName });

            Method execute = superClass.getMethod("execute",
                    new Class[] { JSONObject.class });
            if (execute != null) {
                execute.invoke(object, new Object[] { jsonObject });
            }

        } catch (SecurityException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Exception:" + e.getLocalizedMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Exception:" + e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Exception:" + e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Exception:" + e.getLocalizedMessage());
        }

    }


}
