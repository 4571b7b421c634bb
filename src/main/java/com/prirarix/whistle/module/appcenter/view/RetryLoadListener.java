/*
 * Lets the loading view's retry action rerun the fragment's search with its last keyword, while
 * taps on the empty state are ignored.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

import com.prirarix.baselib.widget.WhistleLoadingView;

final class RetryLoadListener implements WhistleLoadingView.ActionListener {
    final AppSearchFragment fragment;

    RetryLoadListener(AppSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRetry() {
        fragment.search(fragment.lastKeyword);
    }

    @Override
    public final void onEmptyClick(View view) {
    }

}
