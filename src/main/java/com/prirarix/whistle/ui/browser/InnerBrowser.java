/*
 * An in-app browser screen built on one WebView, opened with "url", "app_id" and "app_name" intent
 * extras. onCreate binds the views, sets up the WebView, attaches a script bridge plus chrome and
 * page clients, and loads the URL. A button bar and the back key drive history, reload, quit and
 * handing the page to an outside app. mCurrentUrl is kept in the saved-state bundle under "url".
 * onDestroy reports the time spent since the load began, under event "011", when an app name was
 * given.
 */
package com.prirarix.whistle.ui.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirarix.whistle.R;
import com.prirarix.whistle.app.manager.SettingsManager;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.ui.controller.ThemeSettingController;
import com.prirarix.whistle.utils.EventStatistics;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.ToastUtils;

import java.io.File;
import java.net.URI;

/**
 * 应用中心模块   内置Web浏览器
 */
public class InnerBrowser extends IphoneTitleBarActivity {

    // 内部Browser访问网页Action
    public static final String ACTION_VISIT_WEB = "com.beak.visitweb";

    /**
     * Added to the WebView's default user agent in initViews, followed by the app version in
     * parentheses; the leading space separates it from the existing string.
     */
    private static final String USER_AGENT_WHISTLE = " fenvolix";

    final static String TAG = InnerBrowser.class.getSimpleName();

    @BindView(R.id.fullscreen_custom_content)
    FrameLayout mFullscreenContainer;

    @BindView(R.id.main_content)
    FrameLayout mContentView;

    /**
     * The single WebView that every setting, client, download listener and script bridge in
     * onCreate is attached to.
     */
    @BindView(R.id.webview_player)
    WebView mWebView;

    @BindView(R.id.button_bar)
    View buttonBar;

    @BindView(R.id.btn_back)
    View back;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Shown when the start URL cannot be parsed, and hidden again whenever the back button or back
     * key moves back in history.
     */
    @BindView(R.id.failed_panel)
    View failedPanel;

    private String appId;

    private String appName;

    WebSettings mSettings = null;

    private WebChromeClient mChromeClient = null;
    private WebViewClient mClient = null;

    /**
     * The URL loaded in onCreate and written to the state bundle under "url";
     * onRestoreInstanceState overwrites it from that key after the load has already started.
     */
    String mCurrentUrl = null;

    /**
     * When non-null, the back key closes the chrome client's custom view instead of navigating.
     */
    View mCustomView = null;

    private SettingsManager themeSettingManager;

    private boolean backEnable = false;

    /**
     * Set just before the page load; onDestroy subtracts it to get the milliseconds spent on this
     * screen.
     */
    private long startTS = 0;

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public View getButtonBar() {
        return buttonBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips everything below, so views stay unbound; the null checks in
        // onResume, onPause, finish and onDestroy rely on that.
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        appId = intent.getStringExtra("app_id");
        appName = intent.getStringExtra("app_name");
        // The inherited title bar is hidden; navigation goes through this layout's own button bar.
        titleContainer.setVisibility(View.GONE);
        themeSettingManager = application.userManager;
        // The layout must be set before ButterKnife.bind fills the @BindView fields, and binding
        // must come before initViews, which uses mWebView.
        setContentView(R.layout.inner_brower_layout);
        ButterKnife.bind(this);
        initViews();

        setProgressBarVisibility(true);
        // The theme's background is picked by themeIndex; onResume repeats this so a theme changed
        // elsewhere shows on return.
        buttonBar.setBackgroundResource(ThemeSettingController.ThemeSelect
                .createByIndex(themeSettingManager.themeIndex).themeSrcId);
        progressBar.setMax(100);

        try {
            url = URI.create(url).toString();
        } catch (Exception e) {
            e.printStackTrace();
            failedPanel.setVisibility(View.VISIBLE);
            illegalUrl = true;
        }

        mSettings = mWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setPluginState(WebSettings.PluginState.ON);
        mSettings.setAllowFileAccess(true);
        mSettings.setSupportMultipleWindows(true);

        // setDisplayZoomControls needs API 11; pinch zoom stays on through built-in zoom while the
        // on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            mSettings.setDisplayZoomControls(false);
        }
        mSettings.setBuiltInZoomControls(true);
        mSettings.setSupportZoom(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setDomStorageEnabled(true);

        // From API 21 a secure page is not allowed to load insecure subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setDownloadListener(new DownloadStartListener());
        // Page scripts reach the BrowserProxy object through the global name
        // "__nativeWhistleProxy".
        mWebView.addJavascriptInterface(
                new BrowserProxy(this, mWebView, appId),
                "__nativeWhistleProxy");

        mChromeClient = new BrowserChromeClient(this);
        mClient = new BrowserWebViewClient(this);

        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mClient);

        startTS = System.currentTimeMillis();

        // The intent URL wins; the saved URL is used only when the intent URL is empty, and if
        // both are empty mCurrentUrl stays null.
        String savedUrl = null;
        if (savedInstanceState != null) {
            savedUrl = savedInstanceState.getString("url");
        }
        if (!TextUtils.isEmpty(url)) {
            mCurrentUrl = url;
        } else if (!TextUtils.isEmpty(savedUrl)) {
            mCurrentUrl = savedUrl;
        }

        LogUtils.info(TAG, "onCreate   browser:" + this.toString() + "      url:" + mCurrentUrl);

        // 加载网页
        mWebView.loadUrl(mCurrentUrl);

    }

    /**
     * Shows a toast when offline; otherwise posts a ReloadTask on the main handler after 100 ms.
     */
    private void refreshView() {
        if (!WhistleUtils.isNetworkConnected(application)) {
            ToastUtils.makeText(application, R.string.network_Unavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            application.mainHandler.postDelayed(new ReloadTask(this), 100);
        }
    }

    private void initViews() {
        // Remote WebView debugging is turned on only when an "adb-log" directory exists in the app
        // directory and the API level is at least 19; the switch is static and covers every
        // WebView in the process.
        File file = new File(WhistleUtils.getWhistleDir() + File.separator + "adb-log");
        if (file.exists() && file.isDirectory() && getPhoneAndroidSDK() >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // 设置浏览器UA
        String userAgent = mWebView.getSettings().getUserAgentString()
                + USER_AGENT_WHISTLE + "("
                + WhistleUtils.getVersionName(this)
                + ")";
        mWebView.getSettings().setUserAgentString(userAgent);
    }

    @OnClick
    void onClick(View view) {
        // One handler serves the whole button bar and the failure panel's retry button,
        // dispatching on the view id.
        switch (view.getId()) {
            case R.id.btn_back:
                mWebView.goBack();
                failedPanel.setVisibility(View.GONE);
                break;

            case R.id.failed_btn:
            case R.id.btn_refresh:
                refreshView();
                break;

            case R.id.btn_quit:
                finish();
                break;

            // Hands the page now shown to an outside viewer through startDefaultBrowser.
            case R.id.btn_menu:
                startDefaultBrowser();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // The log prints the value from before the bundle is read.
        LogUtils.info(TAG, "onRestoreInstanceState " + mCurrentUrl);
        mCurrentUrl = inState.getString("url");
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("url", mCurrentUrl);
        LogUtils.info(TAG, "onSaveInstanceState " + mCurrentUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        LogUtils.info(TAG, "back key pressed");
        if (mCustomView != null) {
            mChromeClient.onHideCustomView();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
            failedPanel.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * 用来检测当前url是否是合法性
     */
    boolean illegalUrl = false;

    @Override
    public void finish() {
        super.finish();
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    private void startDefaultBrowser() {
        // Uses the WebView's own URL, which follows navigation and may differ from mCurrentUrl; it
        // is null before anything has loaded.
        String url = mWebView.getUrl();
        if (url == null) {
            LogUtils.error("mq", "url data error, url is null");
            ToastUtils.makeText(this, R.string.open_browser_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // If no activity can handle the view intent, the exception is caught and a toast is
            // shown instead.
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.makeText(this, R.string.open_browser_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 进入全屏
    final void setFullScreen() {
        // Hides the button bar and sets the window's fullscreen flag.
        buttonBar.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 退出全屏
    final void quitFullScreen() {
        buttonBar.setVisibility(View.VISIBLE);
        // The fullscreen bit is removed through the window attributes, and FLAG_LAYOUT_NO_LIMITS
        // is cleared as well.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        LogUtils.debug(TAG, "activity onDestrpy");
        // Reported only when an app name came with the intent; the duration is cast to int, which
        // holds up to about 24.8 days of milliseconds.
        if (!TextUtils.isEmpty(appName)) {
            EventStatistics.recordEvent(this, "011", EventStatistics.formatName(appName),
                    (int)(System.currentTimeMillis() - startTS));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (buttonBar != null) {
            buttonBar.setBackgroundResource(ThemeSettingController.ThemeSelect
                    .createByIndex(themeSettingManager.themeIndex).themeSrcId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // When the screen is closing, the page is replaced by a blank one and the layout by an
            // empty frame before the WebView is paused.
            if (isFinishing()) {
                mWebView.loadUrl("about:blank");
                setContentView(new FrameLayout(this));
            }
            mWebView.onPause();
        }
        LogUtils.debug(TAG, "activity onPause");
    }

    /**
     * 获取Android SDK 版本
     */
    public static int getPhoneAndroidSDK() {
        // Returns Build.VERSION.SDK_INT, or 0 if reading it threw.
        int version = 0;
        try {
            version = android.os.Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Runs script by loading a "javascript:" URL, so js "f()" becomes "javascript:f()".
     */
    public static void invokeJS(WebView webView, String js) {
        webView.loadUrl("javascript:" + js);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.debug(TAG, "onConfigurationChanged   " + newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hands every download link to the system as a view intent; the remaining arguments are only
     * logged, and a toast appears when no app can take the link.
     */
    final class DownloadStartListener implements DownloadListener {
        @Override
        public final void onDownloadStart(final String url, final String arg1,
                final String contentDisposition,
                final String mimetype, final long contengLength) {
            LogUtils.info(TAG, "onDownloadStart:" + url + " " + arg1 + " "
                    + contentDisposition + " " + mimetype + " " + contengLength);

            // 交给系统处理下载链接
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.makeText("抱歉，您的手机目前不支持在浏览器下载文件", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
