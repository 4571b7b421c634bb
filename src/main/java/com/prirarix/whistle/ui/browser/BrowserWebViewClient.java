/*
 * Hooks into InnerBrowser's web view: it picks which URLs stay in the view, mirrors page events
 * onto the host's current URL, progress bar, back button and failure panel, and answers some
 * requests from files on the phone. A request is served locally only when its path resolves to an
 * existing regular file, with a MIME type taken from the file's extension; every other request
 * gets the default handling.
 */
package com.prirarix.whistle.ui.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.browser.sdk.DownloadFileCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Web links load in the browser; other schemes (tel:, mailto:, apps) go to the system. Local
 * files the JS SDK handed to the page ("wslocal://" paths of downloaded files, kept to the download
 * folder, and picked-image ids) are served from the phone. A failed load shows the retry panel.
 */
final class BrowserWebViewClient extends WebViewClient {
    final InnerBrowser browser;

    BrowserWebViewClient(InnerBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false keeps the load in this view; the ws scheme stays here too, so
        // shouldInterceptRequest can serve it.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith(BrowserProxy.URL_SCHEMA_WS)) {
            return false;
        }
        try {
            browser.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // true is returned even when no activity took the URL, so such a link is dropped instead
        // of being loaded in the page.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        browser.mCurrentUrl = url;
        browser.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        browser.progressBar.setVisibility(View.GONE);
        // Read after each finished page, so back is enabled exactly when the view has history.
        browser.back.setEnabled(view.canGoBack());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        browser.failedPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String path = null;
        if (url.startsWith(BrowserProxy.URL_SCHEMA_WS)) {
            path = url.substring(BrowserProxy.URL_SCHEMA_WS.length());
            // A path outside the download folder, as judged by isInsideDir, is dropped, and the
            // request gets the default handling.
            if (!DownloadFileCommand.isInsideDir(WhistleUtils.getDownloadDir(), path)) {
                path = null;
            }
        } else if (WhistleApplication.getInstance().activityCallback != null) {
            path = WhistleApplication.getInstance().activityCallback.getLocalPath(url);
        }
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return super.shouldInterceptRequest(view, url);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // The type is null for an unknown extension; the response then carries no type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            return new WebResourceResponse(mimeType, null, new FileInputStream(path));
        } catch (FileNotFoundException e) {
            // The file can vanish between the check above and opening it; the default handling
            // then applies.
            return super.shouldInterceptRequest(view, url);
        }
    }
}
