/*
 * Shows the sent tab when the loaded list of sent notices is non-empty. An empty list leaves the
 * tab as it was, so this callback never hides it.
 */
package com.prirarix.whistle.ui;

import android.view.View;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;

import java.util.List;

/**
 * A user who has sent notices keeps the "sent" tab, even without the permission to send more.
 */
final class NoticeRequestCallback implements DataManager.NoticeListCallback {
    final MyNoticeActivity activity;

    NoticeRequestCallback(MyNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoticesLoaded(List<NoticeBean> notices) {
        if (!notices.isEmpty()) {
            activity.sendedPanel.setVisibility(View.VISIBLE);
        }
    }
}
