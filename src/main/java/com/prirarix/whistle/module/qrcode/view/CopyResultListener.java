/*
 * Click handler on the result screen that copies the activity's result text to the clipboard and
 * then shows the copy-succeeded toast. The toast shows whatever the copy call does, because
 * nothing is checked in between.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.view.View;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * 复制扫码结果到剪贴板
 */
final class CopyResultListener implements View.OnClickListener {
    final DecodeResultActivity activity;

    CopyResultListener(DecodeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WhistleUtils.copyToClipboard(activity, activity.result);
        CustomToast.showResource(activity, R.string.copy_succeed);
    }
}
