/*
 * Moves the cursor to the end of the input after layout; with "abc" the selection becomes 3.
 */
package com.prirarix.whistle.ui;

import android.view.ViewTreeObserver;

/**
 * Once the prefilled text is laid out, puts the cursor after it; runs once.
 */
final class TextLoadedListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ContentInputActivity activity;

    TextLoadedListener(ContentInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layouts do not keep forcing the cursor back to the end.
        activity.inputEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.inputEditText.setSelection(activity.inputEditText.getText().length());
    }
}
