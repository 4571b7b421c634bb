/*
 * Builds one step of phone binding in code, with no layout file. The step_flag argument decides
 * whether a phone field is shown and whether the second field takes a password or a numeric code.
 * The confirm button validates the input and calls send, which posts the request through
 * HttpExecutor and runs a success action only while the fragment is still attached. Step one
 * stores the phone in the host's verifyFragment arguments and swaps to that fragment. Step two
 * binds the phone, reloads the user's info and closes the host activity.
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

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.ActivityUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 绑定手机的一步。step_flag为true时输入手机号和登录密码，校验后向手机发送验证码并进入下一步；
 * 为false时输入验证码完成绑定。参数：et1_hint输入框提示，confirm_text按钮文字，phone（第二步）手机号
 */
public class BindPhoneFragment extends Fragment {

    private EditText phoneEdit;

    private EditText et1;

    private Button confirmButton;

    /**
     * Read from the arguments in onCreateView and checked again on every click, so a click always
     * follows the step the view was built for.
     */
    private boolean firstStep;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getArguments must not be null here, or this throws NullPointerException; a missing
        // step_flag reads as false and gives the code step.
        firstStep = args.getBoolean("step_flag");
        // 16dp converted to pixels; at a density of 3.0 this is 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        if (firstStep) {
            // Created only in step one; requestCode reads it, and the click handler calls
            // requestCode only when firstStep is true.
            phoneEdit = new EditText(getActivity());
            phoneEdit.setHint("手机号");
            phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            root.addView(phoneEdit);
        }
        et1 = new EditText(getActivity());
        et1.setHint(args.getString("et1_hint"));
        // Step one masks the password, while step two accepts digits only.
        et1.setInputType(firstStep ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_NUMBER);
        root.addView(et1);

        confirmButton = new Button(getActivity());
        confirmButton.setText(args.getString("confirm_text"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstStep) {
                    requestCode();
                } else {
                    bindPhone();
                }
            }
        });
        root.addView(confirmButton);
        return root;
    }

    /**
     * 校验登录密码并向新手机号发送验证码，成功后进入输入验证码的一步
     */
    final void requestCode() {
        // The phone is trimmed but the password is not, so spaces in a password are sent as typed.
        final String phone = phoneEdit.getText().toString().trim();
        String password = et1.getText().toString();
        if (!ActivityUtils.isPhoneNumber(phone)) {
            CustomToast.showText("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            CustomToast.showText("请输入登录密码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("celphone", phone);
        params.put("password", password);
        // Both values go as a POST form to sendBindPhoneCode, and the success action runs only if
        // the fragment is still added.
        send(100046, "m=user&a=sendBindPhoneCode", params, new Runnable() {
            @Override
            public void run() {
                BindPhoneActivity activity = (BindPhoneActivity) getActivity();
                // Writes into verifyFragment's existing arguments bundle, so that bundle must
                // already be non-null; bindPhone later reads phone from it.
                activity.verifyFragment.getArguments().putString("phone", phone);
                activity.fragmentManager.beginTransaction().replace(activity.containerId, activity.verifyFragment)
                        .addToBackStack(null).commit();
                // The host's flags record that the code step is showing, and its back button label
                // changes to match.
                activity.inVerifyStep = true;
                activity.backButton.setText("上一步");
            }
        });
    }

    /**
     * 提交验证码完成绑定，再刷新本人信息（含绑定状态）后关闭页面
     */
    final void bindPhone() {
        // The code is trimmed, and an empty code stops here with a toast before any request is
        // made.
        String code = et1.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            CustomToast.showText("请输入验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The phone comes from the arguments requestCode filled in; if it was never set, null is
        // put into the params.
        params.put("celphone", getArguments().getString("phone"));
        params.put("code", code);
        send(100047, "m=user&a=bindPhone", params, new Runnable() {
            @Override
            public void run() {
                CustomToast.showText("绑定成功");
                final WhistleApplication app = WhistleApplication.getInstance();
                // After a successful bind, reloads the current user's info so the locally held
                // user reflects the new binding.
                WhistleHttpApi.getInstance().getUserInfo(app.getCurrentUser().getUser_id(), new ResponseCallback() {
                    @Override
                    public void onResult(HttpTask task) {
                        DataObject dataObject = (DataObject) task.result;
                        if (dataObject.isOk()) {
                            UserBean user = ((UserLoginResult) dataObject.getData()).getMy_info();
                            // verify and skey are copied from the current user onto the fresh
                            // bean, so the replacement keeps the session values held locally
                            // rather than those in the response.
                            user.setVerify(app.getCurrentUser().getVerify());
                            user.setSkey(app.getCurrentUser().getSkey());
                            app.setUser(user);
                        }
                        // Finishes the activity whether or not the refresh succeeded; the null
                        // check covers a fragment that is already detached when the response
                        // arrives.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    private void send(int id, String url, HashMap<String, String> params, final Runnable onSuccess) {
        // Disabled during the request to block double submission; both onSuccess and onFailure
        // enable it again.
        confirmButton.setEnabled(false);
        LoadingResponseCallback callback = new LoadingResponseCallback() {
            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);
                confirmButton.setEnabled(true);
                // The success actions use getActivity and the arguments, so they are skipped once
                // the fragment is detached and getActivity could be null.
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
        // The anonymous subclass keeps the DataObject<Object> generic type at runtime, so the
        // response parses into a DataObject with untyped data.
        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(id, url, params, callback, type, HttpRequest.HttpMethod.POST));
    }
}
