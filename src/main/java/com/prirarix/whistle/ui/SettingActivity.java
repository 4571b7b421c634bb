/*
 * Builds a settings screen from repeated item layouts. Each row is found by its container id and
 * gets its own label, and three of the rows get a switch whose starting state is read from the
 * application's settings manager. The sound, vibrate and headphone-mode switches each get a
 * separate listener object built with this activity. The about, feedback, change-password,
 * bind-phone and quit rows share one click listener. The bind-phone row shows a hint when the
 * current user has no verified phone and a masked number otherwise, and the number is refreshed on
 * every resume from the user object read in onCreate.
 */
package com.prirarix.whistle.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.app.manager.SettingsManager;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;

public class SettingActivity extends SwipeBackActivity{

	public static final String TAG = SettingActivity.class.getSimpleName();
	
	SettingsManager settingsManager;
	private ScrollView scrollView;
	private TextView bindPhoneContent;
	private UserBean currentUser;
	
	/**
	 * Shared by the five tappable rows; it is built at field initialisation, so it already exists
	 * when initViews attaches it.
	 */
	private View.OnClickListener clickListener = new SettingClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view is inflated, so in this case settingsManager, currentUser and
		// bindPhoneContent all stay null.
		if (isInAbnormalState(savedInstanceState)) return;
		setContentView(R.layout.setting_layout);
		setIphoneTitle(R.string.menu_settings);
		
		// Both are read once here, and the later methods rely on them; currentUser may be null,
		// which both initViews and refreshBindPhone check for.
		settingsManager = application.settingsManager;
		currentUser = application.getCurrentUser();
		
		initViews();
	}

	private void initViews() {
		scrollView = (ScrollView)findViewById(R.id.mScrollView_setting);
		View soundView = findViewById(R.id.setting_voice);
		// Every row reuses the same item layout, so its label and switch are looked up inside the
		// row's own view; an activity-wide lookup of the same id would return only the first
		// match.
		TextView tv = (TextView)soundView.findViewById(R.id.setting_item_tv);
		tv.setText(R.string.setting_sound);
		AnanSettingSwitch soundSwitch = (AnanSettingSwitch)soundView.findViewById(R.id.setting_item_switch);
		soundSwitch.setChecked(settingsManager.isSoundEnabled());
		soundSwitch.onSwitchListener = new SoundSwitchListener(this);
		
		View vibrateView = findViewById(R.id.setting_vibrate);
		tv = (TextView)vibrateView.findViewById(R.id.setting_item_tv);
		tv.setText(R.string.setting_vibrate);
		AnanSettingSwitch vibrateSwitch = (AnanSettingSwitch)vibrateView.findViewById(R.id.setting_item_switch);
		vibrateSwitch.setChecked(settingsManager.isVibrateEnabled());
		vibrateSwitch.onSwitchListener = new VibrateSwitchListener(this);
		
		
		View chatView = findViewById(R.id.setting_chat);
		tv = (TextView)chatView.findViewById(R.id.setting_item_tv);
		tv.setText(R.string.head_phone_model);
		AnanSettingSwitch switchButton = (AnanSettingSwitch)chatView.findViewById(R.id.setting_item_switch);
		switchButton.setChecked(settingsManager.isHeadphoneModeEnabled());
		switchButton.onSwitchListener = new ChatSwitchListener(this);
		
		
		View aboutView = findViewById(R.id.setting_about);
		tv = (TextView)aboutView.findViewById(R.id.setting_item_tv);
		tv.setText(R.string.about_whistle);
		aboutView.setOnClickListener(clickListener);
		
		View feedbackView = findViewById(R.id.setting_feedback);
		tv = (TextView)feedbackView.findViewById(R.id.setting_item_tv);
		tv.setText(R.string.advice_feedback);
		feedbackView.setOnClickListener(clickListener);
		
		View changePasswordView = findViewById(R.id.setting_change_password);
		tv = (TextView)changePasswordView.findViewById(R.id.setting_item_tv);
		tv.setText(R.string.change_password);
		changePasswordView.setOnClickListener(clickListener);
		
		View bindPhoneView = findViewById(R.id.setting_bind_phone_view);
		tv = (TextView)bindPhoneView.findViewById(R.id.setting_item_tv);
		tv.setText(R.string.bind_phone);
		bindPhoneContent = (TextView)bindPhoneView.findViewById(R.id.setting_item_content);
		// A null user falls to the else branch, where refreshBindPhone changes nothing and the
		// layout's default text stays. An empty phone shows the hint in a lighter grey (187) than
		// a bound number (141).
		if (null != currentUser && TextUtils.isEmpty(currentUser.getVerify_phone())) {
			bindPhoneContent.setText(R.string.bind_phone_can_used_to_get_back_pwd);
			bindPhoneContent.setTextColor(Color.rgb(187, 187, 187));
		} else {
			refreshBindPhone();
		}
		
		// Runs after either branch, so the content view is visible even when it still holds its
		// layout's default text.
		bindPhoneContent.setVisibility(View.VISIBLE);
		bindPhoneView.setOnClickListener(clickListener);
		
		final TextView quitView = (TextView)findViewById(R.id.setting_app_quit);
		quitView.setText(R.string.app_quit_login);
		quitView.setOnClickListener(clickListener);
	}

	@Override
	protected View createLeftView() {
		return super.generateDefaultLeftView();
	}
	

	/**
	 * Writes the masked phone only when there is a user with a non-empty verified phone; in every
	 * other case the current text, such as the unbound hint, is left as it is.
	 */
	private void refreshBindPhone() {

		if (null != currentUser) {
			String verifyPhone = currentUser.getVerify_phone();
			if (!TextUtils.isEmpty(verifyPhone)) {
				String maskedNumber = WhistleUtils.maskPhoneNumber(verifyPhone);
				bindPhoneContent.setText(maskedNumber);
				bindPhoneContent.setTextColor(Color.rgb(141, 141, 141));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If onCreate returned early, currentUser is still null, so the guard in refreshBindPhone
		// keeps the unset text view from being touched.
		refreshBindPhone();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
