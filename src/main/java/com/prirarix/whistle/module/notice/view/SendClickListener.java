package com.prirarix.whistle.module.notice.view;

import android.view.View;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.utils.DelayClickListener;

/**
 * Title bar "send". It is the editor's sendTask, whose click guard the send steps re-arm when a
 * send stops. Without receivers it refuses with a message; otherwise it shows the progress dialog
 * and starts the checks, uploads and send.
 */
final class SendClickListener extends DelayClickListener {
    final NoticePublishActivity activity;

    SendClickListener(NoticePublishActivity activity) {
        this.activity = activity;
        activity.sendTask = this;
    }

    @Override
    public final void onDelayedClick(View v) {
        WhistleUtils.hideSoftInput(activity);
        if (!AppDataManager.hasSelectedReceivers()) {
            CustomToast.makeText(activity, R.string.plase_select_receiver, 0).show();
            lastClickTime = 0L;
            return;
        }
        activity.progressDialog = WhistleUtils.showLoadingDialog(activity,
                activity.getString(R.string.core_notice_sending), false);
        NoticePublishActivity.prepareAndSend(activity);
    }
}
