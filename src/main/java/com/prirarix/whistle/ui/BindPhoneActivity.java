/*
 * Two-step phone binding: a password step fragment is added at start, and a code step fragment is
 * prepared in advance for the second step. Both steps use the same fragment class, told apart by
 * arguments for hint, confirm text and a first-step flag. Public fields let other code switch
 * steps and flip isCodeStep. Back, whether from the key or the title-bar button, goes through
 * goBack, which returns to the password step while the code step is shown and closes the screen
 * otherwise.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;

/**
 * 绑定手机界面
 * 
 */
public class BindPhoneActivity extends IphoneTitleBarActivity {

    public com.prirarix.whistle.ui.fragment.BindStepFragment codeFragment;
    public int containerId;
    private com.prirarix.whistle.ui.fragment.BindStepFragment passwordFragment;
    public FragmentManager fragmentManager;
    public boolean isCodeStep = false;
    public String pendingText;
    public TextView leftButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bind_phone_layout);
        this.setIphoneTitle(R.string.bind_phone);

        passwordFragment = new com.prirarix.whistle.ui.fragment.BindStepFragment();
        passwordFragment.setArguments(createArguments("登录密码", "下一步", true));
        this.initCodeFragment();

        containerId = R.id.container;
        fragmentManager = getSupportFragmentManager();
        // Added without addToBackStack, so the password step is the base that popBackStack returns
        // to.
        fragmentManager.beginTransaction().add(R.id.container, passwordFragment).commit();
    }

    @Override
    protected View createLeftView() {
        leftButton = (TextView) generateDefaultLeftView();
        leftButton.setOnClickListener(new BackClickListener(this));
        return leftButton;
    }

    private static Bundle createArguments(String hint, String confirmText, boolean isFirst) {
        Bundle bundle = new Bundle();
        bundle.putString("et1_hint", hint);
        bundle.putString("confirm_text", confirmText);
        bundle.putBoolean("step_flag", isFirst);
        return bundle;
    }

    private void initCodeFragment() {
        codeFragment = new com.prirarix.whistle.ui.fragment.BindStepFragment();
        codeFragment.setArguments(createArguments("验证码", "提交", false));
    }

    final void goBack() {
        if (isCodeStep) {
            // Pops the transaction that showed the code step and removes the code fragment. It
            // then replaces it with a fresh instance carrying the same arguments for the next
            // attempt and resets the left button to its back label.
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(codeFragment).commit();
            initCodeFragment();
            leftButton.setText("返回");
            isCodeStep = false;
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same step logic as the title-bar button.
        goBack();
    }

}
