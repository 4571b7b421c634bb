/*
 * After each edit, sets the commit button's enabled state from the current text of both fields.
 */
package com.prirarix.whistle.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Commit is enabled only while both the contact and the content hold text.
 */
final class InputTextWatcher implements TextWatcher {
    final FeedBackActivity activity;

    InputTextWatcher(FeedBackActivity activity) {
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
        // Reads both fields instead of the changed text s, so one watcher can serve both inputs.
        // Whitespace-only text counts as filled, because isEmpty only checks the length.
        activity.commitView.setEnabled(!TextUtils.isEmpty(activity.contactEdit.getText().toString())
                && !TextUtils.isEmpty(activity.contentEdit.getText().toString()));
    }
}
