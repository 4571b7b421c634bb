/*
 * Builds a one-line input dialog for renaming a custom authority group. Callers set the public
 * fields, then call build and show the returned dialog. Confirm trims the input and checks it
 * before sending the new name to the server. The dialog stays open on empty input or without
 * network, and closes with no request when the name is unchanged. Otherwise it closes only after a
 * successful reply, which is reported to groupNameResultListener.
 */
package com.prirarix.whistle.module.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * 输入框对话框：修改名称后提交到服务器，成功后以 RESULT_OK 和 "groupName" 回调结果监听
 */
public final class InputDialogBuilder {
    public String title;
    public String hint;
    public String positiveText;
    public String content;
    /**
     * Zero or less means no length filter is applied.
     */
    public int maxLength;
    /**
     * Passed unchanged to groupNameResultListener, so the listener can tell which dialog answered.
     */
    public int requestCode;
    /**
     * 修改的群组 ID
     */
    public String groupId;
    /**
     * 提交授权组修改时的操作类型（1：编辑）
     */
    public int group;
    /**
     * Optional; when it is null the rename is still sent, but nothing is notified.
     */
    public PreferenceManager.OnActivityResultListener groupNameResultListener;

    private final Activity activity;

    public InputDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog build() {
        final EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setHint(hint);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (content != null) {
            editText.setText(content);
            // Puts the cursor at the end of the prefilled text.
            editText.setSelection(editText.getText().length());
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(positiveText, null)
                .create();
        // getButton only returns the button once the dialog is shown, so the listener is attached
        // in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // 自行处理确定按钮，输入无效时对话框不关闭
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit(dialog, editText.getText().toString().trim());
                    }
                });
            }
        });
        return dialog;
    }

    private void submit(final AlertDialog dialog, final String name) {
        if (TextUtils.isEmpty(name)) {
            // The hint doubles as the error toast for an empty name.
            CustomToast.showText(hint);
            return;
        }
        // The input is trimmed before this comparison, so the prefilled name with only spaces
        // added around it counts as unchanged.
        if (name.equals(content)) {
            dialog.dismiss();
            return;
        }
        // With no network the method just returns and the dialog stays open.
        if (!WhistleUtils.checkNetworkConnected(activity)) {
            return;
        }
        LoadingResponseCallback callback = new LoadingResponseCallback() {
            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);
                dialog.dismiss();
                if (groupNameResultListener != null) {
                    Intent data = new Intent();
                    data.putExtra("groupName", name);
                    groupNameResultListener.onActivityResult(requestCode, Activity.RESULT_OK, data);
                }
            }
        };
        // 只改名称，不带成员
        WhistleHttpApi.getInstance().optCustomAuthorityGroupInfo(groupId, name, "", group, callback);
    }
}
