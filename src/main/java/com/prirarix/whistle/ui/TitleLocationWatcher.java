/*
 * Recomputes the add button's enabled state from both fields after every edit, whichever field
 * changed.
 */
package com.prirarix.whistle.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * The "add" button is enabled only while both the title and the location hold text.
 */
final class TitleLocationWatcher implements TextWatcher {
    /**
     * The activity whose titleEditText, locationEditText and rightView are read and updated on
     * each edit.
     */
    final AddAgendaActivity activity;

    TitleLocationWatcher(AddAgendaActivity activity) {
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
        // Trimming first means a field holding only spaces counts as empty, so a title of "  "
        // keeps the button disabled.
        boolean filled = !TextUtils.isEmpty(activity.titleEditText.getText().toString().trim())
                && !TextUtils.isEmpty(activity.locationEditText.getText().toString().trim());
        activity.rightView.setEnabled(filled);
    }
}
