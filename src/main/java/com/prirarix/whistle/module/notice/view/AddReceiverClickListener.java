/*
 * Handles the add-receiver button of the notice editor, debounced through DelayClickListener. It
 * hides the keyboard, then starts SelectUserActivity; the picked receivers arrive in
 * NoticePublishActivity under request code 124.
 */
package com.prirarix.whistle.module.notice.view;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;
import com.prirarix.whistle.utils.DelayClickListener;

/**
 * "+" next to the receivers: opens the receiver picker, which returns as request 124 like the
 * selected-receiver list.
 */
final class AddReceiverClickListener extends DelayClickListener {
    final NoticePublishActivity activity;

    AddReceiverClickListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDelayedClick(View v) {
        WhistleUtils.hideSoftInput(activity);
        activity.startActivityForResult(new Intent(activity, SelectUserActivity.class), 124);
    }
}
