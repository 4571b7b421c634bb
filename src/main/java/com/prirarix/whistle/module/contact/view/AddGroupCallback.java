/*
 * Handles the create-group response for SelectUserActivity, reading the task result as a
 * DataObject.
 */
package com.prirarix.whistle.module.contact.view;

import android.text.TextUtils;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * 新建自定义组的结果：成功后刷新本地自定义组，清空本次选择并以结果码 10 返回组列表
 */
final class AddGroupCallback extends ResponseCallback {
    final SelectUserActivity activity;

    AddGroupCallback(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(HttpTask task) {
        // Loading is hidden first, so it goes away on both success and failure.
        activity.dismissLoadingView();
        DataObject dataObject = (DataObject) task.result;
        if (dataObject.isOk()) {
            // Local custom groups are refreshed and the selection cleared before the result is set
            // and the page finishes.
            activity.application.customGroupManager.refresh();
            activity.selectionManager.clearSelection();
            activity.setResult(10);
            activity.finish();
        } else {
            // Uses the server message when there is one, else the generic network failure string;
            // the page stays open so the user can try again.
            CustomToast.showText(TextUtils.isEmpty(dataObject.getMsg())
                    ? activity.getString(R.string.network_data_get_failed) : dataObject.getMsg());
        }
    }
}
