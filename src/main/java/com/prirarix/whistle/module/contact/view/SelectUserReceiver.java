/*
 * Broadcast receiver bound to the select-user activity. It either closes that activity or redraws
 * its lists and summary.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 已选列表或搜索改变了选择时刷新页面；正在编辑的通知被取消时关闭页面
 */
final class SelectUserReceiver extends BroadcastReceiver {
    final SelectUserActivity activity;

    SelectUserReceiver(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The notice-canceled action closes the screen. Any other action that reaches this
        // receiver is treated as a change in the selection.
        if ("com.prirarix.whistle.action_notice_is_canceled".equals(intent.getAction())) {
            activity.finish();
        } else {
            activity.refreshFragments();
            activity.updateSummary();
        }
    }
}
