/*
 * Drives search from typing: any text change clears the results, and when typing pauses the input
 * reports the text here to start a search.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.text.TextUtils;

import com.prirarix.baselib.widget.AnanEditText;

final class SearchInputListener implements AnanEditText.TimeoutListener {
    final AppSearchFragment fragment;

    SearchInputListener(AppSearchFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onTimeout(String searchKey) {
        // Trimmed text that is blank or equal to lastKeyword starts no search.
        if (!TextUtils.isEmpty(searchKey.trim()) && !searchKey.trim().equals(fragment.lastKeyword)) {
            fragment.lastKeyword = searchKey;
            fragment.search(searchKey.trim());
        }
    }

    @Override
    public final void onTextChanged() {
        fragment.clearResults();
    }

}
