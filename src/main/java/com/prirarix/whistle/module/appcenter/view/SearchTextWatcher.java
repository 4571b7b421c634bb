/*
 * Shows the clear button only while the search field has text, checked after each edit.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
    final AppSearchFragment3 fragment;
    SearchTextWatcher(AppSearchFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Reads the field's current text rather than the Editable argument. An empty string,
        // including one set by ClearClickListener, hides the button.
        fragment.cleanButton.setVisibility(TextUtils.isEmpty(fragment.searchEdit.getText().toString()) ? View.GONE : View.VISIBLE);
    }
}
