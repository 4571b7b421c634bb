/*
 * Reacts to the search box expanding. When the fragment has a header view, it shows the result
 * list and stretches the header to MATCH_PARENT (-1), then forwards the event to the fragment's
 * expand listener if one is set.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

import com.prirarix.whistle.common.widget.SearchEditText;

final class SearchExpandListener implements SearchEditText.OnSearchShowListener {
    final AppSearchFragment fragment;

    SearchExpandListener(AppSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSearchShow() {
        if (fragment.headerView != null) {
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.headerView.getLayoutParams().height = -1;
            fragment.headerView.requestLayout();
        }

        if (fragment.expandListener != null) {
            fragment.expandListener.onSearchShow();
        }
    }

}
