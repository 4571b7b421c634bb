/*
 * Drives the confirmation screen shown after a QR code is scanned to log in on the web. On open,
 * the scanned text from the "result" extra is checked with a scanQRStatus GET request. The user
 * then confirms or cancels, which sends a setWebScanQRStatus GET request with type "login" or
 * "cancel". Both requests share ScanStatusCallback, which carries an integer request code so that
 * one callback can tell the three flows apart. Its result switches the screen between the initial
 * and invalid states through showState, the only writer of currentState.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.http.RequestCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.ScanQRStatusTypeToken;
import com.prirarix.whistle.http.WebScanQRStatusTypeToken;
import com.prirarix.whistle.http.WhistleApi;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.widget.AnanLoadingView;

import java.lang.reflect.Type;
import java.util.HashMap;

public class QRCodeLoginActivity extends IphoneTitleBarActivity implements OnClickListener {
    /**
     * 初始状态
     */
    private static final int STATE_INIT = 1001;
    /**
     * 二维码已经失效的状态
     */
    private static final int STATE_INVALID = 1002;

    // 服务器返回 404 时记下的请求码
    int retryCode;

    /**
     * Starts at STATE_INIT, so a first showState(STATE_INIT) changes no views and the layout's own
     * appearance serves as the initial state.
     */
    private int currentState = STATE_INIT;

    private Button loginButton;
    private TextView cancelView, failedTipsView;
    private String scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_qrcode);
        scanResult = getIntent().getStringExtra("result");
        setTitleBgColor(getResources().getColor(R.color.WhiteColor));
        setIphoneTitle("");
        getTitleBarDivider().setVisibility(View.GONE);

        failedTipsView = (TextView) findViewById(R.id.tv_qrcode_login_failed_tips);
        loginButton = (Button) findViewById(R.id.btn_login_qrcode);
        cancelView = (TextView) findViewById(R.id.tv_qrcode_login_cancel);

        loginButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // TextUtils.isEmpty covers both a missing extra (null) and an empty string; in either case
        // the invalid state is shown and no request is sent.
        if (TextUtils.isEmpty(scanResult)) {
            // 无效的二维码
            showState(STATE_INVALID);
        } else {
            requestScanStatus();
            // Lets the loading view's refresh action repeat the status query with the same scanned
            // text and student number.
            setLoadingViewListener(new AnanLoadingView.AbstractRefreshListener() {
                @Override
                public void onPerformRefresh() {
                    requestScanStatus();
                }
            });
        }
    }

    /**
     * Sets the button text and background and toggles the failure tip and cancel link; a call with
     * the current state, or with a value other than the two constants, changes nothing.
     */
    private void showState(int state) {
        if (currentState != state) {
            switch (state) {
                case STATE_INIT:
                    loginButton.setText(R.string.confirm_login);
                    loginButton.setBackgroundResource(R.drawable.selector_bg_btn_login);
                    failedTipsView.setVisibility(View.INVISIBLE);
                    cancelView.setVisibility(View.VISIBLE);
                    break;
                case STATE_INVALID:
                    loginButton.setText(R.string.rescan);
                    loginButton.setBackgroundResource(R.drawable.selector_bg_btn_qrcode_failed);
                    failedTipsView.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            currentState = state;
        }
    }

    /**
     * Asks the server for the status of the scanned code, sending the current user's student
     * number and the raw scan text; the callback gets STATE_INIT (1001) as its request code, so
     * success only shows the initial state and keeps the screen open.
     */
    final void requestScanStatus() {
        setLoadingViewState(1);
        String user_identify = application.getCurrentUser().getStudent_number();
        WhistleApi api = WhistleApi.getInstance();

        ScanStatusCallback callback = new ScanStatusCallback(getAnanLoadingView(), STATE_INIT);
        HashMap<String, String> params = new HashMap<>();
        params.put("student_number", user_identify);
        params.put("whistle_info", scanResult);
        Type type = new ScanQRStatusTypeToken(api).getType();
        HttpExecutor.execute(new HttpTask(100040, "m=user&a=scanQRStatus", params, callback, type,
                HttpRequest.HttpMethod.GET));
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_qrcode:
                // The button's meaning follows currentState: in the initial state it confirms the
                // login, and in the invalid state it shows the rescan text and only closes this
                // screen.
                if (currentState == STATE_INIT) {
                    // 确认登录
                    postWebScanStatus("login", STATE_INVALID);
                } else {
                    // 二维码无效了
                    finish();
                }
                break;
            case R.id.tv_qrcode_login_cancel:
                // 取消登录
                postWebScanStatus("cancel", STATE_INVALID + 1);
                break;
        }
    }

    /**
     * Sends the user's decision for the scanned code; code is passed to the callback, which on
     * success uses it to decide whether to broadcast and finish.
     */
    final void postWebScanStatus(String tag, final int code) {
        setLoadingViewState(1);

        String user_identify = application.getCurrentUser().getStudent_number();
        WhistleApi api = WhistleApi.getInstance();

        ScanStatusCallback callback = new ScanStatusCallback(getAnanLoadingView(), code);
        HashMap<String, String> params = new HashMap<>();
        params.put("student_number", user_identify);
        params.put("whistle_info", scanResult);
        params.put("type", tag);
        Type type = new WebScanQRStatusTypeToken(api).getType();
        HttpExecutor.execute(new HttpTask(100041, "m=user&a=setWebScanQRStatus", params, callback,
                type, HttpRequest.HttpMethod.GET));
    }

    private final class ScanStatusCallback extends RequestCallback {
        private AnanLoadingView loadingView;
        private int requestCode;

        public ScanStatusCallback(AnanLoadingView ananLoadingView, int requestCode) {
            super(ananLoadingView);
            loadingView = ananLoadingView;
            this.requestCode = requestCode;
        }

        @Override
        public final void onResult(HttpTask apirequest) {
            super.onResult(apirequest);
            DataObject result = (DataObject) apirequest.data;
            // A 404 only records this callback's request code in retryCode, for example 1002 after
            // a confirm, and leaves both the loading view and the screen state as they are.
            if (!result.isOk() && result.getStatus() == 404) {
                retryCode = requestCode;
            } else if(!result.isOk() && (result.getStatus() == 8020 || result.getStatus() == 90001)) {
                loadingView.hideLoading();
                showState(STATE_INVALID);
            } else if(result.isOk()){
                loadingView.hideLoading();
                showState(STATE_INIT);
                if (requestCode == STATE_INVALID) {
                    // 登录
                    BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_activity_qrcode_scan_finish");
                    finish();
                } else if (requestCode == STATE_INVALID + 1) {
                    // 取消
                    finish();
                }
            }

        }
    }
}
