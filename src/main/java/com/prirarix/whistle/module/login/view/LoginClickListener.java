/*
 * Login button handler. It reads the typed account and password, checks them and the network, and
 * shows a loading dialog. It then posts m=user&a=login, giving the Gson type the reply should be
 * parsed into. The callback closes the dialog and either shows an error or hands the parsed result
 * to onLoginSucceeded. Subclasses can add their own checks by overriding beforeLogin.
 */
package com.prirarix.whistle.module.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.entity.AccountInfo;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Login button: sends the account and password of the current school to the server. A good reply
 * stores the user and its account, opens the home screen and closes the login screens; a refused
 * one shows the server's message and stays.
 */
public class LoginClickListener implements View.OnClickListener {
    protected final Activity activity;
    private final EditText userNameInput;
    private final EditText pwdInput;
    /**
     * Kept in a field so the asynchronous callback can close it.
     */
    private Dialog loadingDialog;

    public LoginClickListener(Activity activity, EditText userNameInput, EditText pwdInput) {
        this.activity = activity;
        this.userNameInput = userNameInput;
        this.pwdInput = pwdInput;
    }

    /**
     * Runs before the request; returning false stops the login.
     */
    protected boolean beforeLogin() {
        if (!WhistleUtils.isNetworkConnected(activity)) {
            CustomToast.showText(activity.getString(R.string.network_Unavailable));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        final String userName = userNameInput.getText().toString().trim();
        String password = pwdInput.getText().toString();
        // An empty field ends the click silently, with no toast and no request.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        if (!beforeLogin()) {
            return;
        }
        final WhistleApplication app = WhistleApplication.getInstance();
        loadingDialog = WhistleUtils.showLoadingDialog(activity, activity.getString(R.string.loading_wait), false);

        HashMap<String, String> params = new HashMap<>();
        params.put("student_number", userName);
        params.put("password", password);
        // The device and the app version are sent with the credentials on every login.
        params.put("device", "android");
        params.put("version", WhistleUtils.getVersionName(app));
        // The TypeToken keeps the generic DataObject<UserLoginResult> type, so the reply's data is
        // parsed as UserLoginResult, which the cast below relies on.
        Type type = new TypeToken<DataObject<UserLoginResult>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100000, "m=user&a=login", params, new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                // The dialog is dismissed only while it is showing and while the activity is not
                // finishing. A reply that arrives after the screen closes therefore leaves the
                // dialog alone.
                if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                    loadingDialog.dismiss();
                }
                DataObject dataObject = (DataObject) task.result;
                // A null result is treated as a failure to get data.
                if (dataObject == null) {
                    CustomToast.showText(activity.getString(R.string.network_data_get_failed));
                    return;
                }
                // A refused login, or one with no data, shows the server message, or the generic
                // failure text when that message is empty.
                if (!dataObject.isOk() || dataObject.getData() == null) {
                    String msg = dataObject.getMsg();
                    CustomToast.showText(TextUtils.isEmpty(msg)
                            ? activity.getString(R.string.network_data_get_failed) : msg);
                    return;
                }
                onLoginSucceeded(app, userName, (UserLoginResult) dataObject.getData());
            }
        }, type, HttpRequest.HttpMethod.POST));
    }

    /**
     * Stores the user and the account first, then starts MainActivity. It broadcasts
     * action_activity_login_finish so a listening LoginActivity closes, and finally finishes this
     * activity.
     */
    private void onLoginSucceeded(WhistleApplication app, String userName, UserLoginResult result) {
        UserBean user = result.getMy_info();
        // A non-empty verify value from the reply overrides the one in my_info; an empty one
        // leaves it unchanged.
        if (!TextUtils.isEmpty(result.getVerify())) {
            user.setVerify(result.getVerify());
        }
        app.setCurrentUser(user);
        AppPreferences.putBoolean("is_ease_used", true);

        AccountInfo account = new AccountInfo();
        // Only the username is set on the stored account; the password is not put into it.
        account.username = userName;
        app.accountManager.addAccount(account);

        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_activity_login_finish");
        activity.finish();
    }
}
