/*
 * Hosts the password recovery flow: onCreate places a GetBackPasswordFragment in the container and
 * reads the student number passed in by launch. The title bar's left button and the system back
 * key both go through backOrFinish, which pops the fragment back stack first and finishes the
 * activity only when the stack is empty. Every exit through finish hides the soft keyboard first.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class GetBackPasswordActivity extends IphoneTitleBarActivity {
    String stuNum;
    String userAccount;
    UserBean userBean = null;
    boolean initialized = false;
    int containerId;
    FragmentManager fragmentManager;
    private GetBackPasswordFragment fragment;
    private TextView leftTextView;
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backOrFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_back_pwd_layout);
        setIphoneTitle(R.string.find_pwd);
        stuNum = getIntent().getStringExtra("stu_num");
        containerId = R.id.container;
        fragmentManager = getSupportFragmentManager();
        // The first fragment is added without addToBackStack, so the back stack starts at zero and
        // a back press on this first page finishes the activity.
        fragment = new GetBackPasswordFragment(1);
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }


    @Override
    protected View createLeftView() {
        // leftTextView is only assigned here, so setLeftTitle must not run before the title bar
        // has built its left view.
        leftTextView = (TextView) generateDefaultLeftView();
        leftTextView.setOnClickListener(leftClickListener);
        return leftTextView;
    }

    public final void setLeftTitle(@StringRes int title) {
        leftTextView.setText(title);
    }


    /**
     * When the count read after the pop is zero or less, the left label is reset to the back_to
     * string. An empty stack ends the activity instead.
     */
    private void backOrFinish() {
        int bc = fragmentManager.getBackStackEntryCount();
        if (bc > 0) {
            fragmentManager.popBackStack();
            bc = fragmentManager.getBackStackEntryCount();
            if (bc <= 0) {
                setLeftTitle(R.string.back_to);
            }
        } else {//Should finish activity
            finish();
        }
    }


    /**
     * The student number travels under the "stu_num" extra that onCreate reads. If the activity is
     * started another way, stuNum is null.
     */
    public static void launch(Context context, String stuNum) {
        Intent intent = new Intent(context, GetBackPasswordActivity.class);
        intent.putExtra("stu_num", stuNum);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        backOrFinish();
    }

    @Override
    public void finish() {
        // The keyboard is hidden here so every exit path, back key or title button, gets the same
        // cleanup.
        WhistleUtils.hideSoftInput(this);
        super.finish();
    }
}
