/*
 * Forwards the refresh button's click to InnerBrowser.onClick; ButterKnife's debouncing drops
 * rapid repeat clicks.
 */
package com.prirarix.whistle.ui.browser;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Bound to R.id.btn_refresh: hands the click to the browser's onClick.
 */
final class RefreshClickListener extends DebouncingOnClickListener {
    final InnerBrowser_ViewBinding binding;
    final InnerBrowser target;

    RefreshClickListener(InnerBrowser_ViewBinding binding, InnerBrowser target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
