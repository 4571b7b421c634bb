/*
 * Hands the title back button to FileChooserActivity.navigateUp, so the button and the back key
 * move through folders the same way.
 */
package com.prirarix.whistle.ui;

import android.view.View;

/**
 * The title's back button goes up one folder, like the back key.
 */
final class BackClickListener implements View.OnClickListener {
    final FileChooserActivity activity;

    BackClickListener(FileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.navigateUp();
    }
}
