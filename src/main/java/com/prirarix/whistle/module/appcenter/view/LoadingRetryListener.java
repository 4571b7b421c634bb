/*
 * Connects the loading view's retry action to a fresh search for the fragment's stored keyword;
 * taps on the empty view do nothing.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

import com.prirarix.baselib.widget.WhistleLoadingView;

final class LoadingRetryListener implements WhistleLoadingView.ActionListener {
    final AppSearchFragment3 fragment;
    LoadingRetryListener(AppSearchFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEmptyClick(View v) {

    }

    @Override
    public final void onRetry() {
        // Uses the stored keyword untrimmed, unlike the first search, which was sent trimmed.
        fragment.search(fragment.keyword);
    }
}
