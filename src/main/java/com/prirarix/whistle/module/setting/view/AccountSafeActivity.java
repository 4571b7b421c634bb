/*
 * Shows the account security screen, with a change-password row and a bind-phone row that displays
 * the user's phone number. onCreate reads the user from the application and fills the phone line
 * with either a masked number or a grey hint. onResume repeats the masked update, so the row
 * follows the held user bean each time the screen comes back. Taps open ChangePasswordActivity or
 * the bind-phone flow and log an analytics event.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.baselib.swipeback.SwipeBackView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.config.ConfigManager;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class AccountSafeActivity extends SwipeBackActivity<SwipeBackView, SwipeBackPresenter<SwipeBackView>> implements View.OnClickListener {

    private View changePasswordView;
    /**
     * 绑定手机
     */
    private View bindPhoneView;
    /**
     * 手机号码
     */
    private TextView phoneContentView;

    /**
     * Read from application.getUserBean in onCreate and kept for updatePhoneDisplay.
     */
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.mine_account_safe);
        }
        setIphoneTitle(title);

        setContentView(R.layout.activity_account_safe_layout);

        phoneContentView = (TextView) $(R.id.setting_item_content);
        changePasswordView = $(R.id.setting_change_password);
        changePasswordView.setOnClickListener(this);
        bindPhoneView = $(R.id.setting_bind_phone_view);
        bindPhoneView.setOnClickListener(this);


        user = application.getUserBean();

        ConfigManager configManager = application.configManager;
        ConfigManager.check();
        bindPhoneView.setVisibility(View.VISIBLE);
        user = application.getUserBean();

        ((TextView) changePasswordView.findViewById(R.id.setting_item_tv)).setText(R.string.change_password);
        ((TextView) bindPhoneView.findViewById(R.id.setting_item_tv)).setText(R.string.bind_phone);

        phoneContentView = (TextView) bindPhoneView.findViewById(R.id.setting_item_content);
        // Assumes a non-null user bean; without a bound phone, the content shows the
        // bind_phone_can_used_to_get_back_pwd hint in grey #bbbbbb.
        if (user.hasBindPhone()) {
            updatePhoneDisplay();
        } else {
            phoneContentView.setText(R.string.bind_phone_can_used_to_get_back_pwd);
            phoneContentView.setTextColor(Color.rgb(0xbb, 0xbb, 0xbb));
        }
        phoneContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createLeftView() {
        return super.generateDefaultLeftView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                // The event is logged after the start call, with the shared params from
                // AnalyticsUtils.getEventParams.
                AnalyticsUtils.trackEvent(this, "062", AnalyticsUtils.getEventParams());
                break;

            case R.id.setting_bind_phone_view:
                WhistleUtils.startBindPhoneActivity(this, false);
                AnalyticsUtils.trackEvent(this, "061", AnalyticsUtils.getEventParams());
                break;

            default:
                break;
        }
    }

    /**
     * Leaves the text untouched when there is no user, no bound phone or an empty number.
     * Otherwise it shows the WhistleUtils.maskPhoneNumber form in grey #8d8d8d, darker than the
     * hint.
     */
    private void updatePhoneDisplay() {
        if (user == null || !user.hasBindPhone())
            return;

        String phone = user.getCelphone();
        if (!TextUtils.isEmpty(phone)) {
            phone = WhistleUtils.maskPhoneNumber(phone);
            phoneContentView.setText(phone);
            phoneContentView.setTextColor(Color.rgb(0x8d, 0x8d, 0x8d));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, for example after the bind-phone flow, so a bound
        // number replaces the hint once the held bean reports one.
        updatePhoneDisplay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
