/*
 * Starts a search when the edit field's typing timeout fires, and clears the results on every text
 * change.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.text.TextUtils;

import com.prirarix.baselib.widget.AnanEditText;

final class SearchEditListener implements AnanEditText.TimeoutListener {
    final AppSearchFragment3 fragment;
    SearchEditListener(AppSearchFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeout(String keywords) {
        // Blank input and input equal to the last keyword are skipped, so a pause with unchanged
        // text sends no request.
        if (TextUtils.isEmpty(keywords.trim()) || keywords.trim().equals(fragment.keyword)) return;
        fragment.keyword = keywords;
        fragment.search(keywords.trim());
    }

    @Override
    public final void onTextChanged() {
        fragment.clearSearch();
    }
}
