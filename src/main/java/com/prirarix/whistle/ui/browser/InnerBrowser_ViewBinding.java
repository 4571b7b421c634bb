/*
 * Binds InnerBrowser's annotated view fields to views looked up in a given root and attaches a
 * click listener to each button. The constructor must run after the layout is set, since every
 * lookup is required and fails when the id is absent or the view has the wrong type. unbind
 * reverses this by nulling the target's fields, detaching the listeners and clearing target.
 */
package com.prirarix.whistle.ui.browser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirarix.whistle.R;

/**
 * The type parameter lets the same binding serve subclasses of InnerBrowser.
 */
public class InnerBrowser_ViewBinding<T extends InnerBrowser> implements Unbinder {
    protected T target;

    /**
     * The button views are kept here so unbind can remove their listeners; only btn_back is also
     * stored in a field of the target.
     */
    private View viewBtnBack;

    private View viewBtnQuit;

    private View viewBtnRefresh;

    private View viewBtnMenu;

    private View viewFailedBtn;

    @UiThread
    public InnerBrowser_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mFullscreenContainer = Utils.findRequiredViewAsType(source, R.id.fullscreen_custom_content, "field 'mFullscreenContainer'", FrameLayout.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mContentView'", FrameLayout.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_player, "field 'mWebView'", WebView.class);
        target.buttonBar = Utils.findRequiredView(source, R.id.button_bar, "field 'buttonBar'");
        // The description string only names the field and method in the error raised when the id
        // is missing.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'back' and method 'onClick'");
        target.back = view;
        viewBtnBack = view;
        view.setOnClickListener(new BackClickListener(this, target));
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.failedPanel = Utils.findRequiredView(source, R.id.failed_panel, "field 'failedPanel'");
        view = Utils.findRequiredView(source, R.id.btn_refresh, "method 'onClick'");
        viewBtnRefresh = view;
        view.setOnClickListener(new RefreshClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.btn_quit, "method 'onClick'");
        viewBtnQuit = view;
        view.setOnClickListener(new QuitClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.btn_menu, "method 'onClick'");
        viewBtnMenu = view;
        view.setOnClickListener(new MenuClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.failed_btn, "method 'onClick'");
        viewFailedBtn = view;
        view.setOnClickListener(new FailedRetryClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end, so a second unbind call fails here with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mFullscreenContainer = null;
        target.mContentView = null;
        target.mWebView = null;
        target.buttonBar = null;
        target.back = null;
        target.progressBar = null;
        target.failedPanel = null;

        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnRefresh.setOnClickListener(null);
        viewBtnRefresh = null;
        viewBtnQuit.setOnClickListener(null);
        viewBtnQuit = null;
        viewBtnMenu.setOnClickListener(null);
        viewBtnMenu = null;
        viewFailedBtn.setOnClickListener(null);
        viewFailedBtn = null;

        this.target = null;
    }
}
