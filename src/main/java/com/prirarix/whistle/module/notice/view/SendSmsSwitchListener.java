/*
 * Enables the SMS settings view while the SMS checkbox is checked and disables it otherwise; the
 * view's visibility is left to the authority reply.
 */
package com.prirarix.whistle.module.notice.view;

import android.widget.CompoundButton;

final class SendSmsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final NoticePublishActivity activity;

    SendSmsSwitchListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.smsSettingView.setEnabled(isChecked);
    }
}
