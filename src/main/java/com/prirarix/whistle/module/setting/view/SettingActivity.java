/*
 * Builds the settings screen, wiring each row to stored preferences and to the shared settings
 * manager. Four switch rows reuse one row layout: the sound and vibrate switches write a field on
 * `settingManager` and a boolean preference, the voice-message switch delegates to
 * `setVoiceMsgEnabled`, and the recommend switch stores an int state and sends a broadcast. The
 * language row opens `LanguageSetActivity`, and the quit button runs a statistics call, then a
 * confirmation, before going to login and logging out. `onCreate` binds the notice views that
 * `onResume` later reads to show the notification state and route the notice row's click.
 */
package com.prirarix.whistle.module.setting.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.LanguageManager;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.StatisticClient;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.manager.account.ConfirmCallback;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.AppSettingsUtils;
import com.prirarix.whistle.common.utils.SystemUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.setting.language.LanguageHelper;

public class SettingActivity extends SwipeBackActivity{

    public static final String TAG = SettingActivity.class.getSimpleName();
    
    IMSettingManager settingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        String title = getIntent().getStringExtra("title");
        setIphoneTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.menu_settings) : title);
        // The switch listeners below write to this manager, so it must be assigned before any of
        // them can fire.
        settingManager = app.settingManager;
        
        // Each row is found by its container id, and its title, description and switch are looked
        // up inside it by the same child ids, so these locals are reused for every row.
        View view;
        view = findViewById(R.id.setting_voice);
        TextView name = (TextView)view.findViewById(R.id.setting_item_tv);
        name.setText(R.string.setting_sound_remind);
        TextView desc = (TextView)view.findViewById(R.id.desc);
        desc.setText(R.string.hint_setting_voice);
        AnanSettingSwitch switchView = (AnanSettingSwitch)view.findViewById(R.id.setting_item_switch);
        switchView.setChecked(settingManager.isSoundEnabled());
        // The listener is assigned only after the initial `setChecked`, so loading the saved state
        // cannot reach it and write that value back.
        switchView.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingManager.soundEnabled = isChecked;
                AppPreferences.putBoolean("sound", isChecked);
            }
        };
        
        view = findViewById(R.id.setting_vibrate);
        name = (TextView)view.findViewById(R.id.setting_item_tv);
        name.setText(R.string.setting_vibrate_remind);
        desc = (TextView)view.findViewById(R.id.desc);
        desc.setText(R.string.hint_setting_vibrate);
        switchView = (AnanSettingSwitch)view.findViewById(R.id.setting_item_switch);
        switchView.setChecked(settingManager.isVibrateEnabled());
        switchView.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingManager.vibrateEnabled = isChecked;
                AppPreferences.putBoolean("vibrate", isChecked);
            }
        };

        view = findViewById(R.id.setting_chat);
        name = (TextView)view.findViewById(R.id.setting_item_tv);
        name.setText(R.string.head_phone_model);

        desc = (TextView)view.findViewById(R.id.desc);
        desc.setText(R.string.hint_setting_play_voice_msg);
        switchView = (AnanSettingSwitch)view.findViewById(R.id.setting_item_switch);
        switchView.setChecked(settingManager.isVoiceMsgEnabled());
        switchView.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingManager.setVoiceMsgEnabled(isChecked, false);
            }
        };
        
        view = findViewById(R.id.setting_main_recommend);
        name = (TextView)view.findViewById(R.id.setting_item_tv);
        name.setText(R.string.setting_recommend_app);
        desc = (TextView)view.findViewById(R.id.desc);
        desc.setText(R.string.tips_setting_home_sub_app);
        switchView = (AnanSettingSwitch)view.findViewById(R.id.setting_item_switch);
        // 110 and 111 count as switched on, 112 as switched off
        int state = AppPreferences.getInt("SP_KEY_MAIN_RECOMMEND_STATE", 110);
        // Because the default is 110, a missing preference shows the switch on, and any stored
        // value other than 110 or 111 shows it off.
        switchView.setChecked(110 == state || 111 == state);
        switchView.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on always writes 110, never 111, so a stored 111 becomes 110 after the
                // user turns it off and on again.
                int state = isChecked ? 110 : 112;
                AppPreferences.putInt("SP_KEY_MAIN_RECOMMEND_STATE", state);
                // Other receivers learn of the change only through this action string, after the
                // new state is already stored.
                BroadcastHelper.send("com.prirarix.whistle.action_receive_recommend_app_setting_change");
            }
        };

        View languagePanel = findViewById(R.id.language_panel);
        // The panel and its divider are shown or hidden together, from the same
        // `app.isLanguageVisible()` check.
        languagePanel.setVisibility(app.isLanguageVisible() ? View.VISIBLE : View.GONE);
        findViewById(R.id.language_divider).setVisibility(app.isLanguageVisible() ? View.VISIBLE : View.GONE);
        languagePanel.setOnClickListener(new ThrottleClickListener(233) {
            @Override
            public void onContinuousClick(View v) {
                startActivity(new Intent(SettingActivity.this, LanguageSetActivity.class));
            }
        });
        ((TextView) findViewById(R.id.language)).setText(LanguageHelper.getLanguages(this).get(LanguageManager.getInstance(this).getLanguageType()));

        TextView quit = (TextView) findViewById(R.id.setting_app_quit);
        quit.setText(R.string.app_quit_login);
        quit.setOnClickListener(quitClickListener);
        // These two views are bound at the end of `onCreate` because `onResume`, which runs after
        // it, reads them without a null check.
        flagNoticeView = (TextView) findViewById(R.id.flag_notice_open);
        noticeSettingView = findViewById(R.id.notice_setting);
    }

    @Override
    protected View createLeftView() {
        return super.generateDefaultLeftView();
    }

    private View.OnClickListener quitClickListener = new ThrottleClickListener() {
        @Override
        public void onContinuousClick(View v) {
            // When the user is not logged in, the click does nothing at all.
            if (WhistleUtils.isLoggedIn(SettingActivity.this)) {
                AnalyticsUtils.recordEvent(SettingActivity.this,"063", AnalyticsUtils.getCurrentPage());
                final Dialog dialog = WhistleUtils.createLoadingDialog(SettingActivity.this, "", false);
                dialog.show();

                // The confirmation appears only once the statistics call reports back through
                // `onResult`, whatever the `HttpTask` holds. The loading dialog stays up until
                // then.
                StatisticClient.getInstance().onAppBackground(new ResponseCallback(){
                    @Override
                    public void onResult(HttpTask httpTask) {
                        app.confirm(SettingActivity.this, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Confirming starts `LoginActivity` before `app.logout()`. Both
                                // confirm and cancel dismiss the loading dialog.
                                Intent intent = new Intent(app, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                app.logout();
                                if(dialog != null){
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onCancel() {
                                if(dialog != null){
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    private TextView flagNoticeView;
    private View noticeSettingView;

    @Override
    protected void onResume() {
        super.onResume();
        // When `set_flag` is 1, the status label becomes `INVISIBLE`, which keeps its space in the
        // layout. Any other value shows it.
        flagNoticeView.setVisibility(1 == app.userEntity.getSet_flag()? View.INVISIBLE : View.VISIBLE);
        // Below KitKat the label keeps its layout text, because the notification status is read
        // only on KitKat and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean isOpen = SystemUtils.areNotificationsEnabled2(this);
            flagNoticeView.setText(isOpen ? getString(R.string.setting_already_open) : getString(R.string.setting_already_closed));
        }

        noticeSettingView.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // `set_flag` is read at click time: 1 opens the app's own notice settings, and any
                // other value opens the system settings page for this package.
                if (1 == app.userEntity.getSet_flag()) {
                    startActivity(new Intent(SettingActivity.this, NoticeSettingActivity.class));
                } else {
                    AppSettingsUtils.openAppSettings(SettingActivity.this, app.getPackageName());
                }
            }
        });

        ((TextView)findViewById(R.id.language)).setText(LanguageHelper.getLanguages(this).get(LanguageManager.getInstance(this).getLanguageType()));

    }
}
