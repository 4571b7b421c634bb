/*
 * Ends the image album screen with RESULT_OK and whatever the fragment reports as selected. There
 * is no check here, so an empty selection is also returned as OK.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Returns the paths picked in the album to the caller, under the same key the caller passed them
 * in.
 */
final class AlbumSaveClickListener implements View.OnClickListener {
    final ImageAlbumActivity activity;

    AlbumSaveClickListener(ImageAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // The paths are read from albumFragment at click time, so the fragment must already exist
        // when the button can be tapped.
        data.putExtra("path_array", activity.albumFragment.getSelectedPaths());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
