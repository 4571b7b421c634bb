/*
 * Keeps a SearchEditText's clean button in step with the field's text; only afterTextChanged does
 * any work.
 */
package com.prirarix.whistle.common.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clean button only while the search field holds text.
 */
final class SearchTextWatcher implements TextWatcher {
    final SearchEditText searchEditText;

    SearchTextWatcher(SearchEditText searchEditText) {
        this.searchEditText = searchEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // GONE frees the button's space when the field is empty; any text, even a single space,
        // shows it.
        searchEditText.cleanButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
