/*
 * Click handler that opens HeadPreviewActivity from the given activity. It passes the card's
 * UserBean as the "user_info" extra, so the preview can show that user's head.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.module.preview.view.HeadPreviewActivity;

/**
 * Tapping the head on a personal card shows it large.
 */
final class HeadClickListener implements View.OnClickListener {
    private final Activity activity;
    private final UserBean card;

    HeadClickListener(Activity activity, UserBean card) {
        this.activity = activity;
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, HeadPreviewActivity.class);
        intent.putExtra("user_info", card);
        activity.startActivity(intent);
    }
}
