/*
 * Treats an editor action on the input field as a tap on the right action button.
 */
package com.prirarix.whistle.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Where line breaks are not allowed, the enter key submits instead of adding a line.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
    final ContentInputActivity activity;

    EditorActionListener(ContentInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event comes from an IME action, and a non-null event from a key, where only the
        // down press acts, so one press submits once. Returning true consumes every action, so
        // enter never inserts a line.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            if (activity.rightActionView.isEnabled()) {
                activity.rightActionView.performClick();
            }
        }
        return true;
    }
}
