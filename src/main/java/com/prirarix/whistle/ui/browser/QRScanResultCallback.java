/*
 * Reports the QR scan request's activity result to ScanQRCodeCommand. Success carries the "result"
 * extra; anything else is a cancel.
 */
package com.prirarix.whistle.ui.browser;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.prirarix.baselib.util.JsonUtils;

import org.json.JSONObject;

/**
 * The scanner's answer: the scanned text goes to the page as "resultStr"; backing out of the
 * scanner is reported as cancelled.
 */
final class QRScanResultCallback implements PreferenceManager.OnActivityResultListener {
    final ScanQRCodeCommand command;

    QRScanResultCallback(ScanQRCodeCommand command) {
        this.command = command;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != BrowserProxy.REQUEST_CODE_SCAN_QR_CODE) {
            // Other request codes are left to other listeners, signalled by returning false.
            return false;
        }
        // RESULT_OK without data is also reported as cancelled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            JSONObject result = new JSONObject();
            JsonUtils.put(result, "resultStr", data.getStringExtra("result"));
            command.sendSucceedResult(result);
        } else {
            command.sendCancelResult();
        }
        // Returning true marks the result as consumed.
        return true;
    }
}
