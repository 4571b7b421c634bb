/*
 * Confirms deletion of the custom group on CustomOrgDetailActivity. It dismisses the popup, checks
 * the network, shows loading, and then sends a GET carrying group_id.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DeleteGroupCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.ResponseType;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;

/**
 * 删除确认：删除该自定义组，成功后以结果码 11 和组 ID 返回组列表
 */
final class ConfirmRemoveClickListener implements View.OnClickListener {
    final CustomOrgDetailActivity activity;
    private final PopupWindow window;

    ConfirmRemoveClickListener(CustomOrgDetailActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the network check, so it closes even when no request is
        // sent.
        window.dismiss();
        if (!WhistleUtils.checkNetworkConnected(activity)) {
            // No request is made without a network connection.
            return;
        }
        // Loading state 1 is shown here and dismissed in both onSuccess and onFailure, so it does
        // not stay up after the response.
        activity.setLoadingViewState(1);
        LoadingResponseCallback callback = new LoadingResponseCallback() {
            @Override
            public void onSuccess(HttpTask task) {
                // The superclass handler runs first; then loading is hidden and the page finishes
                // with groupId in the result intent.
                super.onSuccess(task);
                activity.dismissLoadingView();
                CustomToast.makeText(activity, R.string.del_success, 0).show();
                Intent data = new Intent();
                data.putExtra("groupId", activity.groupId);
                activity.setResult(11, data);
                activity.finish();
            }

            @Override
            public void onFailure(HttpTask task) {
                super.onFailure(task);
                activity.dismissLoadingView();
            }
        };
        // del_fail replaces the generic failure message for this callback.
        callback.setErrorMessageRes(R.string.del_fail);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", activity.groupId);
        // 删除成功后 DeleteGroupCallback 先刷新本地自定义组，再交给上面的回调
        DeleteGroupCallback deleteCallback = new DeleteGroupCallback(WhistleHttpApi.getInstance(), callback);
        HttpExecutor.execute(new HttpTask(100011, "m=orginfo&a=delCustomGroupInfo", params, deleteCallback,
                new ResponseType().getType(), HttpRequest.HttpMethod.GET));
    }
}
