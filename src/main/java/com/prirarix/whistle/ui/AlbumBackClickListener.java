/*
 * Cancels the album picker: it sets RESULT_CANCELED with no data intent and finishes, so the
 * caller gets no album id or name back.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.view.View;

/**
 * The title's back button closes the album list without a choice.
 */
final class AlbumBackClickListener implements View.OnClickListener {
    final AlbumListActivity activity;

    AlbumBackClickListener(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The result has to be set before finish() so that it reaches the caller.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
