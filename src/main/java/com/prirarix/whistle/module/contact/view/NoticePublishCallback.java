/*
 * Handles the response to removing the selected members on CustomOrgDetailActivity.
 */
package com.prirarix.whistle.module.contact.view;

import android.text.TextUtils;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * 编辑模式下移除所选成员的结果：成功后移除这些成员并退出编辑模式
 */
final class NoticePublishCallback extends ResponseCallback {
    final CustomOrgDetailActivity activity;

    NoticePublishCallback(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(HttpTask task) {
        // Loading is hidden first, so it goes away on both outcomes.
        activity.dismissLoadingView();
        DataObject dataObject = (DataObject) task.result;
        if (dataObject.isOk()) {
            // memberChanged is set before exitEditMode(true) runs.
            activity.memberChanged = true;
            activity.exitEditMode(true);
        } else {
            // Uses the server message when there is one, else the generic failure string; on
            // failure, edit mode is not left.
            CustomToast.showText(TextUtils.isEmpty(dataObject.getMsg())
                    ? activity.getString(R.string.network_data_get_failed) : dataObject.getMsg());
        }
    }
}
