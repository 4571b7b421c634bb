/*
 * Lets the signed-in user change their password. Three fields hold the old, new and confirmed
 * password, and a single text watcher keeps the submit button enabled only while all three are
 * non-empty. A click checks the new password locally, then posts the user id with the old and new
 * passwords to "m=orginfo&a=setUserPassInfo". The callback closes the screen on success and shows
 * a specific message for status 60054. The soft keyboard opens shortly after creation and is
 * hidden on every finish.
 */
package com.prirarix.whistle.module.setting.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.ChangePasswordResultType;
import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * 旧密码
     */
    EditText oldPasswordEdit;
    /**
     * 新密码
     */
    private EditText newPasswordEdit;
    /**
     * 确认新密码
     */
    private EditText confirmPasswordEdit;
    /**
     * 保存
     */
    private View submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);
        setIphoneTitle(R.string.change_password);

        oldPasswordEdit = (EditText) findViewById(R.id.et_change_pwd_old);
        // The runnable reads the oldPasswordEdit field, so the field is assigned first; it runs on
        // the application handler 100 ms later rather than immediately.
        application.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 打开软键盘
                WhistleUtils.showSoftInput(ChangePasswordActivity.this, oldPasswordEdit);
            }
        }, 100);
        newPasswordEdit = (EditText) findViewById(R.id.et_change_pwd_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_change_pwd_verify);
        submitButton = findViewById(R.id.btn_change_pwd_ok);

        // This must run after all three edit fields and submitButton are looked up, or it would
        // dereference null; it sets the initial disabled state before any typing.
        updateSubmitState();
        // One watcher is shared by all three fields; only afterTextChanged does anything,
        // re-evaluating the button after every edit.
        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };

        oldPasswordEdit.addTextChangedListener(mTextWatcher);
        newPasswordEdit.addTextChangedListener(mTextWatcher);
        confirmPasswordEdit.addTextChangedListener(mTextWatcher);

        submitButton.setOnClickListener(this);
    }

    /**
     * All three fields must be non-empty: old "a", new "" and confirm "" disables the button.
     * Whitespace-only text counts as non-empty here.
     */
    final void updateSubmitState() {
        submitButton.setEnabled(!TextUtils.isEmpty(oldPasswordEdit.getText().toString()) &&
                !TextUtils.isEmpty(newPasswordEdit.getText().toString()) &&
                !TextUtils.isEmpty(confirmPasswordEdit.getText().toString()));
    }


    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onClick(View v) {
        // 旧密码
        String oldPassword = oldPasswordEdit.getText().toString();
        // 新密码
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // Checks run in a fixed order and each failure toasts and returns before any request. With
        // new "abc123" and confirm "abc124", a password that passes the rule check still stops at
        // the mismatch check.
        if (!ActivityUtils.isValidPassword(newPassword)) {
            CustomToast.showResource(this, R.string.change_pwd_error_hint_rule);
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            CustomToast.makeText(this, R.string.confirm_pwd_not_equal_new_pwd, Toast.LENGTH_SHORT).show();
            return;
        }

        if (newPassword.equals(oldPassword)) {
            CustomToast.makeText(this, R.string.old_pwd_equal_new_pwd, Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading state is shown before the request is built; the callback below is tied to
        // the same actLoadingView.
        setLoadingViewState(1);
        String id = application.getUserBean().getUser_id();

        LoadingResponseCallback callback = new LoadingResponseCallback(actLoadingView) {
            @Override
            public final void onSuccess(HttpTask task) {
                super.onSuccess(task);
                CustomToast.makeText(ChangePasswordActivity.this, R.string.change_password_succeed, Toast.LENGTH_SHORT).show();
                ChangePasswordActivity.this.finish();
            }

            @Override
            public final void onFailure(HttpTask task) {
                // The response is cast to DataObject. Status 60054 dismisses the loading view
                // itself and shows the wrong-current-password message; any other status goes to
                // the base callback, which is given the modify_fail message below.
                if (((DataObject) task.response).getStatus() == 60054) {
                    ChangePasswordActivity.this.dismissLoadingView();
                    CustomToast.makeText(ChangePasswordActivity.this, R.string.change_current_password_error, Toast.LENGTH_SHORT).show();
                } else {
                    super.onFailure(task);
                }
            }
        };
        // Both settings are applied to the callback before the task is executed.
        callback.setErrorMessageRes(R.string.modify_fail);
        callback.loadingOnly = true;
        WhistleHttpApi api = WhistleHttpApi.getInstance();
        HashMap<String, String> map = new HashMap<>();
        // The server reads the parameters "aid", "oldPass" and "newPass"; the confirmation value
        // is never sent.
        map.put("aid", id);
        map.put("oldPass", oldPassword);
        map.put("newPass", newPassword);
        Type type = new ChangePasswordResultType(api).getType();
        // Request code 100018 is sent as a POST, and its response is parsed with the type built by
        // ChangePasswordResultType.
        HttpExecutor.execute(new HttpTask(100018, "m=orginfo&a=setUserPassInfo", map, callback, type, HttpRequest.HttpMethod.POST));
    }

    /**
     * Every exit, including the success callback, passes through here, so the keyboard opened in
     * onCreate is hidden before the activity closes.
     */
    @Override
    public void finish() {
        WhistleUtils.hideSoftInput(this);
        super.finish();
    }

}
