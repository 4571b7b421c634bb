/*
 * Builds one of two password-recovery steps in code, chosen by the step argument, which defaults
 * to 1 when absent. Step one asks for the account, prefilled from the host's stuNum, and requests
 * a code; on success it saves the account in the host and pushes a new step 2 fragment onto the
 * back stack. Step two validates the code, the new password and its confirmation in that order,
 * then posts the reset with the account saved in the host; success shows a toast and finishes the
 * activity. Both steps share send, which disables the button while a request is running.
 */
package com.prirarix.whistle.module.setting.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.utils.ActivityUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 找回密码的一步。第1步输入账号，服务器向该账号绑定的手机发送验证码；第2步输入验证码和新密码，重置密码
 */
public class GetBackPasswordFragment extends Fragment {

    /**
     * Only step 1 creates this field, and codeEdit, passwordEdit and confirmEdit exist only in
     * step 2, so each action may run only in its own step.
     */
    private EditText accountEdit;

    private EditText codeEdit;

    private EditText passwordEdit;

    private EditText confirmEdit;

    private Button confirmButton;

    public GetBackPasswordFragment() {
    }

    /**
     * Example: new GetBackPasswordFragment(2) stores step 2 in a fresh arguments bundle, which
     * getStep then reads.
     */
    public GetBackPasswordFragment(int step) {
        Bundle args = new Bundle();
        args.putInt("step", step);
        setArguments(args);
    }

    private int getStep() {
        // Returns 1 when there are no arguments (the no-argument constructor) or no step key;
        // every other value is treated as step 2 by the callers.
        return getArguments() == null ? 1 : getArguments().getInt("step", 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GetBackPasswordActivity activity = (GetBackPasswordActivity) getActivity();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        // Created before the branch so both steps share one button; its label is set per step and
        // its listener after the branch.
        confirmButton = new Button(activity);

        if (getStep() == 1) {
            accountEdit = addEdit(root, "账号", InputType.TYPE_CLASS_TEXT);
            // Prefills the field only when the host's stuNum is non-empty, so otherwise the hint
            // stays visible.
            if (!TextUtils.isEmpty(activity.stuNum)) {
                accountEdit.setText(activity.stuNum);
            }
            confirmButton.setText("下一步");
        } else {
            TextView tips = new TextView(activity);
            tips.setText("验证码已发送到账号绑定的手机");
            root.addView(tips);
            codeEdit = addEdit(root, "验证码", InputType.TYPE_CLASS_NUMBER);
            int passwordType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            passwordEdit = addEdit(root, "新密码", passwordType);
            confirmEdit = addEdit(root, "确认新密码", passwordType);
            confirmButton.setText(R.string.submit);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the step again at click time, so the action matches the fields this view
                // created.
                if (getStep() == 1) {
                    requestCode();
                } else {
                    resetPassword();
                }
            }
        });
        root.addView(confirmButton);
        return root;
    }

    private EditText addEdit(LinearLayout root, String hint, int inputType) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        edit.setInputType(inputType);
        root.addView(edit);
        return edit;
    }

    /**
     * 向账号绑定的手机发送验证码，成功后进入第2步
     */
    final void requestCode() {
        // Trimmed, so an account of only spaces counts as empty and stops here.
        final String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            CustomToast.showText("请输入账号");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("student_number", account);
        send(100048, "m=user&a=sendFindPwdCode", params, new Runnable() {
            @Override
            public void run() {
                GetBackPasswordActivity activity = (GetBackPasswordActivity) getActivity();
                // Saved on the host because the step 2 fragment is a new instance that reads the
                // account from the activity, not from its own arguments.
                activity.userAccount = account;
                activity.fragmentManager.beginTransaction()
                        .replace(activity.containerId, new GetBackPasswordFragment(2))
                        .addToBackStack(null).commit();
                // Changes the host's left title to the back label once the code step is showing.
                activity.setLeftTitle(R.string.back);
            }
        });
    }

    /**
     * 用验证码重置密码，成功后关闭页面，用新密码登录
     */
    final void resetPassword() {
        // The code is trimmed but the password is not, so spaces count toward the password and
        // must match exactly in the confirmation.
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            CustomToast.showText("请输入验证码");
            return;
        }
        // Checks run in order (empty code, then the password rule, then the match), and the first
        // failure shows its toast and stops.
        if (!ActivityUtils.isValidPassword(password)) {
            CustomToast.showResource(getActivity(), R.string.change_pwd_error_hint_rule);
            return;
        }
        if (!password.equals(confirmEdit.getText().toString())) {
            CustomToast.showResource(getActivity(), R.string.confirm_pwd_not_equal_new_pwd);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Reads userAccount from the host, which only a successful step 1 sets.
        params.put("student_number", ((GetBackPasswordActivity) getActivity()).userAccount);
        params.put("code", code);
        params.put("newPass", password);
        send(100049, "m=user&a=resetPassword", params, new Runnable() {
            @Override
            public void run() {
                CustomToast.showResource(getActivity(), R.string.change_password_succeed);
                // Finishes the host activity, which ends recovery so the user can sign in with the
                // new password.
                getActivity().finish();
            }
        });
    }

    private void send(int id, String url, HashMap<String, String> params, final Runnable onSuccess) {
        // Disabled during the request to block double submission; both callback paths enable it
        // again.
        confirmButton.setEnabled(false);
        LoadingResponseCallback callback = new LoadingResponseCallback() {
            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);
                confirmButton.setEnabled(true);
                // Skipped once the fragment is detached, because both success actions call
                // getActivity.
                if (isAdded()) {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(HttpTask task) {
                confirmButton.setEnabled(true);
                super.onFailure(task);
            }
        };
        // The anonymous TypeToken subclass keeps DataObject<Object> at runtime, so the response
        // parses with untyped data.
        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(id, url, params, callback, type, HttpRequest.HttpMethod.POST));
    }
}
