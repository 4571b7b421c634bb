/*
 * Handles the server reply to adding members to a custom group from the select-user screen. On
 * failure it shows a toast and the screen stays open.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Intent;
import android.text.TextUtils;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * 向自定义组添加成员的结果：成功后清空本次选择，以结果码 10 和 isMemberChanged 返回组详情
 */
final class UpdateGroupCallback extends ResponseCallback {
    final SelectUserActivity activity;

    UpdateGroupCallback(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(HttpTask task) {
        // The loading view is dismissed first, so it goes away on both success and failure.
        activity.dismissLoadingView();
        DataObject dataObject = (DataObject) task.result;
        if (dataObject.isOk()) {
            // The selection manager is cleared before the screen finishes, so the submitted picks
            // are not left in it.
            activity.selectionManager.clearSelection();
            Intent data = new Intent();
            data.putExtra("isMemberChanged", true);
            activity.setResult(10, data);
            activity.finish();
        } else {
            // An empty server message falls back to the generic data-load failure text.
            CustomToast.showText(TextUtils.isEmpty(dataObject.getMsg())
                    ? activity.getString(R.string.network_data_get_failed) : dataObject.getMsg());
        }
    }
}
