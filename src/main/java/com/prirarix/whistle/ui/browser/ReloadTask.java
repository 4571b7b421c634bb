/*
 * Hides the failure panel and retries. It reloads when the WebView has a URL; otherwise it loads
 * mCurrentUrl, which BrowserWebViewClient sets when a page starts.
 */
package com.prirarix.whistle.ui.browser;

import android.view.View;

/**
 * Loads the page again, or the page first asked for when nothing was loaded yet.
 */
final class ReloadTask implements Runnable {
    final InnerBrowser browser;

    ReloadTask(InnerBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void run() {
        browser.failedPanel.setVisibility(View.GONE);
        if (browser.mWebView.getUrl() == null) {
            browser.mWebView.loadUrl(browser.mCurrentUrl);
        } else {
            browser.mWebView.reload();
        }
    }
}
