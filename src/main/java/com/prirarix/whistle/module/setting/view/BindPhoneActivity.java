/*
 * Runs the two-step phone-binding flow in one container: the first BindPhoneFragment is added on
 * start, and a verify-code fragment is prepared for the second step. Each fragment is configured
 * only through its argument bundle. Back presses and the title bar's back button both go to
 * onBackStep. In the first step it finishes the activity; in the verify step it unwinds to the
 * first fragment and resets the verify one.
 */
package com.prirarix.whistle.module.setting.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends IphoneTitleBarActivity {

    private BindPhoneFragment loginFragment;
    FragmentManager fragmentManager;
    int containerId;
    BindPhoneFragment verifyFragment;

    String pageTitle;

    TextView backButton;

    /**
     * Chooses what onBackStep does; it starts false, and onBackStep sets it false again after
     * unwinding.
     */
    boolean inVerifyStep = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_layout);

        setIphoneTitle(R.string.bind_phone);

        loginFragment = new BindPhoneFragment();
        loginFragment.setArguments(createArguments("登录密码", "下一步", true));
        initVerifyFragment();

        containerId = R.id.container;

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.container, loginFragment).commit();
    }


    @Override
    protected View createLeftView() {
        backButton = (TextView) generateDefaultLeftView();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackStep();
            }
        });
        return backButton;
    }

    /**
     * Bundles the hint, the button text and the step flag under et1_hint, confirm_text and
     * step_flag; the first step passes true, the verify step false.
     */
    private static Bundle createArguments(String hint1, String confirmText, boolean step) {
        Bundle bundle = new Bundle();
        bundle.putString("et1_hint", hint1);
        bundle.putString("confirm_text", confirmText);
        bundle.putBoolean("step_flag", step);
        return bundle;
    }

    private void initVerifyFragment() {
        verifyFragment = new BindPhoneFragment();
        verifyFragment.setArguments(createArguments(getString(R.string.verify_code), getString(R.string.submit), false));
    }

    private void onBackStep() {
        if (!inVerifyStep) {
            finish();
        } else {
            // Pops the back stack, removes the verify fragment and builds a new one, so a later
            // verify step starts from fresh arguments; the back button text returns to
            // R.string.back.
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(verifyFragment).commit();
            initVerifyFragment();

            backButton.setText(getString(R.string.back));
            inVerifyStep = false;
        }
    }

    @Override
    public void onBackPressed() {
        onBackStep();
    }

}
