/*
 * Lets the signed-in user change their password on a swipe-back screen. One shared watcher is
 * registered on the old, new and confirm fields, and updateSubmitState gates the submit button and
 * bottom panel on all three being non-empty. A click checks the new password against the password
 * rule and the confirmation, then posts the user id with the old and new passwords as an HTTP
 * request whose result goes to ChangePasswordCallback. The soft keyboard is hidden on finish.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.http.SetPasswordResponseType;
import com.prirarix.whistle.utils.PasswordUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ChangePasswordActivity extends SwipeBackActivity implements View.OnClickListener {

    private android.widget.EditText confirmPasswordEdit;

    private android.widget.EditText newPasswordEdit;

    EditText oldPasswordEdit;

    private View submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);
        setIphoneTitle(R.string.change_password);

        oldPasswordEdit = (EditText) findViewById(R.id.et_change_pwd_old);
        // Queues a task on the main handler to run 100 ms later; the old-password field is
        // assigned first because the task is given this activity.
        application.mainHandler.postDelayed(new FocusOldPasswordTask(this), 100);

        newPasswordEdit = (EditText) findViewById(R.id.et_change_pwd_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_change_pwd_verify);

        submitButton = findViewById(R.id.btn_change_pwd_ok);
        // Runs only after all four views are found, since it reads every field; with empty fields
        // the button starts disabled and the panel visible.
        updateSubmitState();

        final PasswordTextWatcher watcher = new PasswordTextWatcher(this);
        oldPasswordEdit.addTextChangedListener(watcher);
        newPasswordEdit.addTextChangedListener(watcher);
        confirmPasswordEdit.addTextChangedListener(watcher);

        submitButton.setOnClickListener(this);
    }

    /**
     * The button is enabled only when all three fields hold text, and the panel is hidden exactly
     * then. For example, old "a", new "b", confirm "" leaves the button disabled and the panel
     * shown.
     */
    final void updateSubmitState() {
        submitButton.setEnabled(
                !TextUtils.isEmpty(oldPasswordEdit.getText().toString())
                        && !TextUtils.isEmpty(newPasswordEdit.getText().toString())
                        && !TextUtils.isEmpty(confirmPasswordEdit.getText().toString()));
        findViewById(R.id.btn_panel).setVisibility(
                !TextUtils.isEmpty(oldPasswordEdit.getText().toString()) && !TextUtils.isEmpty(newPasswordEdit.getText().toString())
                        && !TextUtils.isEmpty(confirmPasswordEdit.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onClick(View v) {
        String oldPWD = oldPasswordEdit.getText().toString();
        String newPWD = newPasswordEdit.getText().toString();
        String confirmPWD = confirmPasswordEdit.getText().toString();

        // The rule check comes before the match check, so an invalid new password shows the rule
        // hint even if the confirmation differs. The old password is not checked here beyond the
        // non-empty gate.
        if (!PasswordUtils.isValidPassword(newPWD)) {
            ToastUtils.show(this, R.string.change_pwd_error_hint_rule);
        } else if (!newPWD.equals(confirmPWD)) {
            ToastUtils.makeText(this, R.string.confirm_pwd_not_equal_new_pwd, 0).show();
        } else {
            // Loading state is set before the request is sent.
            setLoadingViewState(1);
            String uid = application.getCurrentUser().getUser_id();
            ChangePasswordCallback callback = new ChangePasswordCallback(this);
            HttpManager httpManager = HttpManager.getInstance();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("aid", uid);
            params.put("oldPass", oldPWD);
            params.put("newPass", newPWD);
            Type type = new SetPasswordResponseType(httpManager).getType();
            String url = "m=orginfo&a=setUserPassInfo";
            HttpTask request = new HttpTask(100018, url, params, callback, type, HttpRequest.HttpMethod.POST);
            HttpExecutor.execute(request);
        }
    }

    @Override
    public void finish() {
        WhistleUtils.hideSoftInput(this);
        super.finish();
    }
}
