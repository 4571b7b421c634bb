/*
 * After any text change, enables the send view only when title, content and receiver count are all
 * non-blank, and copies the result into sendButtonEnabled.
 */
package com.prirarix.whistle.module.notice.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SubmitEnableWatcher implements TextWatcher {
    final NoticePublishActivity activity;

    SubmitEnableWatcher(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Each text is trimmed, so whitespace-only counts as empty. For example, a title of "  "
        // keeps sending disabled.
        this.activity.sendView.setEnabled((TextUtils.isEmpty(this.activity.titleEdit.getText().toString().trim()) || TextUtils.isEmpty(this.activity.contentEdit.getText().toString().trim()) || TextUtils.isEmpty(this.activity.receiverCountText.getText().toString().trim())) ? false : true);
        this.activity.sendButtonEnabled = this.activity.sendView.isEnabled();
    }
}
