/*
 * Broadcast receiver that finishes the scan activity on every intent it receives; it reads neither
 * the intent's action nor its extras.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 其他页面发出扫码结束的广播时关闭扫码页
 */
final class ScanFinishReceiver extends BroadcastReceiver {
    final QRDecodeActivity activity;

    ScanFinishReceiver(QRDecodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
