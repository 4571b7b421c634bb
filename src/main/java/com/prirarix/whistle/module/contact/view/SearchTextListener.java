/*
 * Links the input's callbacks to the fragment. Any text change clears the results, and a timeout
 * with non-blank text that differs from lastKeyword records that text and starts a search.
 */
package com.prirarix.whistle.module.contact.view;

import android.text.TextUtils;

import com.prirarix.baselib.widget.AnanEditText;

final class SearchTextListener implements AnanEditText.TimeoutListener {
    final ContactSearchFragment fragment;

    SearchTextListener(ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeout(String content) {
        // Blank text and text equal to lastKeyword are skipped, so an unchanged input does not
        // send the same query again.
        if (!TextUtils.isEmpty(content.trim()) && !content.equals(fragment.lastKeyword)) {
            fragment.lastKeyword = content;
            fragment.doSearch(content.trim());
        }
    }

    @Override
    public void onTextChanged() {
        fragment.resetSearch();
    }
}
