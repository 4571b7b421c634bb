/*
 * Drives InnerBrowser's progress bar, and swaps the web content for the full-screen container
 * while a page shows a custom view. Shows and hides must pair; browser.mCustomView records whether
 * one is showing, and setFullScreen and quitFullScreen bracket it.
 */
package com.prirarix.whistle.ui.browser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress, and plays a page's video full screen over the browser.
 */
final class BrowserChromeClient extends WebChromeClient {
    final InnerBrowser browser;
    /**
     * Platform callback for the custom view now showing; it is told when the view is hidden, then
     * cleared.
     */
    private CustomViewCallback customViewCallback;

    BrowserChromeClient(InnerBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        browser.progressBar.setProgress(newProgress);
        // The bar hides once progress reaches 100; at 60, for example, it stays visible.
        browser.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time: a second request is refused at once by telling its
        // callback the view is hidden.
        if (browser.mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        browser.mCustomView = view;
        customViewCallback = callback;
        browser.mFullscreenContainer.addView(view);
        browser.mFullscreenContainer.setVisibility(View.VISIBLE);
        browser.mContentView.setVisibility(View.GONE);
        browser.setFullScreen();
    }

    @Override
    public void onHideCustomView() {
        if (browser.mCustomView == null) {
            return;
        }
        browser.mFullscreenContainer.removeView(browser.mCustomView);
        browser.mFullscreenContainer.setVisibility(View.GONE);
        browser.mContentView.setVisibility(View.VISIBLE);
        browser.mCustomView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        browser.quitFullScreen();
    }
}
