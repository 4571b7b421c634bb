/*
 * Shows a "switch school" screen whose button logs the user out and, only after logout succeeds,
 * wipes the cached cloud config and sends the user back to the welcome screen. A progress dialog
 * stays up while the asynchronous logout runs, and both the success and the failure callback
 * dismiss it. The same screen also fills a text view with diagnostic values: version code, user
 * id, student number, client id, package name and domain.
 */
package com.prirarix.whistle.module.setting.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.manager.callback.ConfirmCallback;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.welcome.view.WelcomeActivity;

import java.io.File;

public class EggshellActivity extends IphoneTitleBarActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eggshell_layout);
        setIphoneTitle("切换学校");

        findViewById(R.id.btn_change_school).setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(final View v) {
                // The dialog is created with an empty message and shown before logout begins, so
                // the user sees it for the whole round trip of the callback.
                final Dialog mRequestDialog = WhistleUtils.createRequestDialog(EggshellActivity.this, "", false);
                mRequestDialog.show();
                application.logout(EggshellActivity.this, new ConfirmCallback() {
                    @Override
                    public void onSuccess() {
                        // Drop the cached cloud config and restart from the welcome screen
                        File dir = application.getFilesDir();
                        File configFile = new File(dir, "config.txt");
                        // The boolean result of delete is ignored, so a config file that is
                        // already missing does not stop the reset.
                        configFile.delete();
                        application.setCloudConfig((CloudConfig) null);
                        // Not started any more, or the welcome screen would close at once.
                        application.setStarted(false);
                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                        // WelcomeActivity in the task, including this one. Because startActivity
                        // is called on this activity, no new-task flag is needed.
                        Intent welcomeAct = new Intent(application, WelcomeActivity.class);
                        welcomeAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(welcomeAct);
                        // Login data is cleared only after the restart has been requested, and
                        // only on the success path; a failed logout keeps the user and the config
                        // untouched.
                        application.clearLoginData();
                        if (mRequestDialog != null) {
                            mRequestDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (mRequestDialog != null) {
                            mRequestDialog.dismiss();
                        }
                    }
                });
            }
        });

        TextView tvSettingInfo = (TextView) findViewById(R.id.setting_info);
        // Each value is followed by a blank line, so the fields appear spaced out in the text
        // view.
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("version_code:  ").append(WhistleUtils.getVersionCode(this)).append("\n")
          .append("\n")
          .append("user_id:  ").append(application.getCurrentUserId()).append("\n")
          .append("\n")
          .append("student_number:  ").append(application.getCurrentUser().getStudent_number()).append("\n")
          .append("\n")
          .append("client_id:  ").append(application.getClientId()).append("\n")
          .append("\n")
          .append("package_name:  ").append(application.getPackageName()).append("\n")
          .append("\n")
          .append("domain:  ").append(application.getDomain()).append("\n");
        tvSettingInfo.setText(sb.toString());

    }


    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
