/*
 * Re-checks the activity time and location fields after any text change and shows each field's
 * clear button only while that field holds text.
 */
package com.prirarix.whistle.module.notice.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class InputClearWatcher implements TextWatcher {
    final NoticePublishActivity activity;

    InputClearWatcher(NoticePublishActivity activity) {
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
        // Both fields are checked whichever one changed, so the same watcher can serve either. For
        // example, clearing the location leaves the time button as it was.
        this.activity.activityTimeClean.setVisibility(TextUtils.isEmpty(this.activity.activityTimeText.getText()) ? 8 : 0);
        this.activity.locationClearView.setVisibility(!TextUtils.isEmpty(this.activity.locationEdit.getText().toString()) ? 0 : 8);
    }
}
