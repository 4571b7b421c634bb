/*
 * Only afterTextChanged does any work; the other two TextWatcher callbacks are required by the
 * interface and left empty.
 */
package com.prirarix.whistle.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * The action button is enabled only while the field holds text.
 */
final class EnableOnTextChangeWatcher implements TextWatcher {
    final ContentInputActivity activity;

    EnableOnTextChangeWatcher(ContentInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs on every edit, so the button tracks the text. A single space still enables it,
        // and clearing the field disables it.
        activity.rightActionView.setEnabled(!TextUtils.isEmpty(s.toString()));
    }
}
