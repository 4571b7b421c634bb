/*
 * Click listener that passes the activity and the clicked view on to
 * AppMessageDetailActivity.showMorePopup.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.view.View;

/**
 * Title bar "more" button: opens the popup under it.
 */
final class MoreClickListener implements View.OnClickListener {
    final AppMessageDetailActivity activity;

    MoreClickListener(AppMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppMessageDetailActivity.showMorePopup(activity, v);
    }
}
