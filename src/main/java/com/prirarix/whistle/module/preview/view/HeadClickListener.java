package com.prirarix.whistle.module.preview.view;

import android.view.View;

/**
 * A tap on the head image closes the preview.
 */
final class HeadClickListener implements View.OnClickListener {
    final HeadPreviewActivity activity;

    HeadClickListener(HeadPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
