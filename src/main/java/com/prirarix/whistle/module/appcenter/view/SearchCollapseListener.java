/*
 * Reacts to the search box collapsing. When the fragment has a header view, it hides the result
 * list and shrinks the header to WRAP_CONTENT (-2), then forwards the event to the fragment's
 * collapse listener if one is set.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

import com.prirarix.whistle.common.widget.SearchEditText;

final class SearchCollapseListener implements SearchEditText.OnSearchHideListener {
    final AppSearchFragment fragment;

    SearchCollapseListener(AppSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSearchHide() {
        if (fragment.headerView != null) {
            fragment.listView.setVisibility(View.GONE);
            fragment.headerView.getLayoutParams().height = -2;
            fragment.headerView.requestLayout();
        }

        if (fragment.collapseListener != null) {
            fragment.collapseListener.onSearchHide();
        }
    }

}
