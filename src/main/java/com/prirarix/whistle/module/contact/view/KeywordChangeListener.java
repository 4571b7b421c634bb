/*
 * Connects the keyword box's timer to the fragment. Any text change clears the results. When the
 * timer fires with non-blank text that differs from lastKeyword, that text is stored in
 * lastKeyword and a fresh search for the trimmed text starts.
 */
package com.prirarix.whistle.module.contact.view;

import android.text.TextUtils;

import com.prirarix.baselib.widget.AnanEditText;

final class KeywordChangeListener implements AnanEditText.TimeoutListener {
    final ContactSearchFragment2 fragment;

    KeywordChangeListener(ContactSearchFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeout(String keyword) {
        if (!TextUtils.isEmpty(keyword.trim()) && !keyword.equals(fragment.lastKeyword)) {
            fragment.lastKeyword = keyword;
            fragment.searchOrgs(keyword.trim());
        }
    }

    @Override
    public void onTextChanged() {
        fragment.resetSearch();
    }
}
