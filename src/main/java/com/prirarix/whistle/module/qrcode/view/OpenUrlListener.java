/*
 * Click handler that passes the result screen's result string to WhistleUtils.openUrl; it does not
 * check first whether the text is a URL.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.view.View;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * 扫码结果是网址时，用内置浏览器打开
 */
final class OpenUrlListener implements View.OnClickListener {
    final DecodeResultActivity activity;

    OpenUrlListener(DecodeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WhistleUtils.openUrl(activity, activity.result);
    }
}
