/*
 * Runs the login screen: it fills in the first saved account's user name, enables the login button
 * only when both fields hold text, and shows each field's clear button only while that field is
 * focused and non-empty. It also shows the school name and memo from the application's cloud
 * config. Keyboard-driven changes to the welcome image go through animateWelcome, which
 * coordinates with the layout and animator listeners through the keyboardVisible,
 * lastKeyboardVisible and animating flags. A local broadcast receiver and a global-layout listener
 * are registered in onCreate and removed in onDestroy.
 */
package com.prirarix.whistle.module.login.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.entity.AccountInfo;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.List;
import com.prirarix.whistle.ui.QuestionFeedBackActivity;
import com.fenvolix.school.activity.SelectSchoolActivity;
import com.prirarix.whistle.module.setting.view.GetBackPasswordActivity;

public class LoginActivity extends IphoneTitleBarActivity implements View.OnClickListener {
	RelativeLayout contentLayout;
	ImageView welcomeText;
	private EditText userNameInput;
	private EditText pwdInput;
	private Button loginButton;
	private ImageView numClearButton;
	private ImageView pwdClearButton;
	private TextView schoolView;
	private ImageView infoButton;

	/**
	 * lastKeyboardVisible holds the state the running or last animation was started for.
	 * keyboardVisible holds the most recently requested state. animating becomes true when
	 * animateWelcome starts an animator.
	 */
	boolean keyboardVisible;
	boolean lastKeyboardVisible;
	boolean animating;
	boolean layoutFlag;

	/**
	 * Each welcome-image dimension has a large size, a small size and their difference, all filled
	 * in onCreate. For example, a large top margin of 120 px and a small one of 40 px give
	 * welTopDelta = 80.
	 */
	float welTopLarge;
	float welTopSmall;
	float welTopDelta;

	float welBottomLarge;
	float welBottomSmall;
	float welBottomDelta;

	float welWidthLarge;
	float welWidthSmall;
	float welWidthDelta;

	float welHeightLarge;
	float welHeightSmall;
	float welHeightDelta;

	/**
	 * Lets onActivityResult pick out the result coming back from the school picker.
	 */
	private final int schoolRequestCode = 1111;

	AlertDialog memoDialog;
	private View memoDialogView;

	private BroadcastReceiver finishReceiver = new LoginFinishReceiver(this);

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new WelcomeLayoutListener(this);

	/**
	 * Hides the keyboard first so it does not sit over the dialog. It does nothing when the cloud
	 * config has no memo. This is the same condition that hides infoButton, so the button only
	 * opens a dialog when there is something to show.
	 */
	final void showMemoDialog() {
		WhistleUtils.hideSoftInput(LoginActivity.this);
		String memo = LoginActivity.this.application.cloudConfig
				.getMemo();
		if (!TextUtils.isEmpty(memo)) {
			// The memo holds two parts split at the first "*", e.g. "ab*cd" gives "ab" and "cd"; a
			// memo without "*" is used whole as the first part, with an empty second part.
			int sep = memo.indexOf("*");
			String f = sep < 0 ? memo : memo.substring(0, sep), s = sep < 0 ? "" : memo
					.substring(sep + 1, memo.length());
			String msg = getString(R.string.login_prompt_text, f, s);

			// The dialog and its inflated view are built once and reused on later calls, so only
			// the message text is refreshed each time. Because the dialog is non-cancelable, the
			// back key does not close it.
			if (memoDialog == null) {
				memoDialog = new AlertDialog.Builder(
						LoginActivity.this).create();
				memoDialog.setCancelable(false);
			}
			if (memoDialogView == null) {
				memoDialogView = LayoutInflater.from(LoginActivity.this)
						.inflate(R.layout.dialog_login_pwd, null);
				memoDialogView.findViewById(R.id.dialog_login_ok)
						.setOnClickListener(new DialogOkListener(LoginActivity.this));
			}
			((TextView) memoDialogView.findViewById(R.id.msg)).setText(msg);
			// The content view is set after show() so that it replaces the layout AlertDialog
			// installs when it is first shown.
			memoDialog.show();
			memoDialog.setContentView(memoDialogView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideIphoneTitleBar();
		setContentView(R.layout.activity_login);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_login_content);
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		welcomeText = (ImageView) findViewById(R.id.iv_login_wel_txt);
		userNameInput = (EditText) findViewById(R.id.et_login_user_name);
		List<AccountInfo> accountList = this.application
				.accountManager.getAccountList();
		// Only the first account in the list is used, and only when its user name is non-empty.
		if (accountList.size() > 0 && !TextUtils.isEmpty(accountList.get(0).username)) {
			AccountInfo ai = accountList.get(0);
			userNameInput.setText(ai.username);

		}
		// The flag tells each watcher which field's clear button it controls. Both watchers
		// re-check both fields to decide whether the login button is enabled.
		userNameInput.addTextChangedListener(new InputWatcher(true));
		pwdInput = (EditText) findViewById(R.id.et_login_pwd);
		pwdInput.addTextChangedListener(new InputWatcher(false));
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new LoginSubmitTask(this, userNameInput, pwdInput));
		numClearButton = (ImageView) findViewById(R.id.iv_login_et_num_clear);
		numClearButton.setOnClickListener(this);

		pwdClearButton = (ImageView) findViewById(R.id.iv_login_et_pwd_clear);
		pwdClearButton.setOnClickListener(this);

		schoolView = (TextView) this.findViewById(R.id.tv_login_school);
		if (this.application.cloudConfig != null
				&& !TextUtils.isEmpty(this.application.cloudConfig.getName())) {
			schoolView.setText(this.application.cloudConfig.getName());
		}
		schoolView.setOnClickListener(this);

		infoButton = (ImageView) this.findViewById(R.id.iv_login_i);
		infoButton.setOnClickListener(this);

		// The info button is hidden when there is no config or no memo, because showMemoDialog
		// would show nothing.
		if (this.application.cloudConfig == null
				|| TextUtils.isEmpty(this.application.cloudConfig.getMemo()))
			infoButton.setVisibility(View.GONE);

		findViewById(R.id.tv_login_feedback).setOnClickListener(this);
		findViewById(R.id.tv_login_find_pwd).setOnClickListener(this);
		userNameInput.setOnFocusChangeListener(new ClearFocusListener(true));
		pwdInput.setOnFocusChangeListener(new ClearFocusListener(false));
		Resources res = getResources();
		welTopLarge = res.getDimension(R.dimen.login_wel_txt_margin_top_large);
		welTopSmall = res.getDimension(R.dimen.login_wel_txt_margin_top_small);
		welTopDelta = welTopLarge - welTopSmall;

		welBottomLarge = res.getDimension(R.dimen.login_wel_txt_margin_bottom_large);
		welBottomSmall = res.getDimension(R.dimen.login_wel_txt_margin_bottom_small);
		welBottomDelta = welBottomLarge - welBottomSmall;

		welWidthLarge = res.getDimension(R.dimen.login_wel_txt_width_large);
		welWidthSmall = res.getDimension(R.dimen.login_wel_txt_width_small);
		welWidthDelta = welWidthLarge - welWidthSmall;

		welHeightLarge = res.getDimension(R.dimen.login_wel_txt_height_large);
		welHeightSmall = res.getDimension(R.dimen.login_wel_txt_height_small);
		welHeightDelta = welHeightLarge - welHeightSmall;
		// Set by whoever launched this screen after a forced logout. The hint is shown on top of
		// the login form.
		if (getIntent().getBooleanExtra("is_kick_off", false)) {
			WhistleUtils.showHintDialog(this, R.string.hint_account_is_kicked_off,
					R.string.ok, false, null);
		}
		// With a config file present, the school cannot be changed: the view is disabled, greyed
		// out and has no arrow drawable. Otherwise the memo dialog opens by itself 500 ms after
		// creation, when a memo exists.
		if (application.hasConfigFile()) {
			schoolView.setEnabled(false);
			schoolView.setTextColor(getResources().getColor(R.color.text_color_bb));
			schoolView.setCompoundDrawables(null, null, null, null);
			schoolView.setCompoundDrawablePadding(0);
		} else {
			if (!TextUtils.isEmpty(application.cloudConfig.getMemo())) {
				application.mainHandler.postDelayed(new MemoDialogRunnable(this), 500);
			}
		}
		BroadcastUtils.registerReceiver(finishReceiver, "com.prirarix.whistle.action_activity_login_finish");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// removeOnGlobalLayoutListener exists only from API 16. Older devices use the deprecated
		// name for the same removal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
					layoutListener);
		} else {
			contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
					layoutListener);
		}

		BroadcastUtils.unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	/**
	 * Skips the call if the requested state equals the one last animated. While an animation is
	 * running, it only records the request in keyboardVisible and starts nothing new. Otherwise it
	 * runs a 0-to-1 animator for 300 ms, with an update listener told the target state and an end
	 * listener.
	 */
	public final void animateWelcome(boolean showWelcome) {
		if (lastKeyboardVisible == showWelcome)
			return;
		keyboardVisible = showWelcome;
		if (animating)
			return;
		animating = true;
		lastKeyboardVisible = showWelcome;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.setDuration(300);
		valueAnimator.addUpdateListener(new WelcomeAnimationListener(this, showWelcome));
		valueAnimator.addListener(new WelcomeAnimatorListener(this));
		valueAnimator.start();
	}

	@Override
	protected boolean shouldCloseByBroadcast() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_login_et_num_clear:
				userNameInput.setText("");
				break;
			case R.id.iv_login_et_pwd_clear:
				pwdInput.setText("");
				break;
			case R.id.tv_login_school:
				Intent intent = new Intent(this, SelectSchoolActivity.class);
				intent.putExtra("from_login", true);
				startActivityForResult(intent, schoolRequestCode);
				overridePendingTransition(R.anim.act_bottom_in, R.anim.act_no_anim);
				break;
			case R.id.iv_login_i:
				showMemoDialog();
				break;
			case R.id.tv_login_feedback:
				QuestionFeedBackActivity.start(LoginActivity.this);
				break;
			case R.id.tv_login_find_pwd:
				GetBackPasswordActivity.launch(LoginActivity.this, userNameInput.getText()
						.toString());
				break;
		}
	}

	@Override
	protected void showEnterAnimation() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the name and memo are read again from the application's cloud config, not
		// from the result intent. The info button's visibility is then updated, and a non-empty
		// memo is shown 500 ms later.
		if (requestCode == schoolRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				schoolView.setText(application.cloudConfig.getName());

				if (TextUtils.isEmpty(application.cloudConfig.getMemo())) {
					infoButton.setVisibility(View.GONE);
				} else {
					infoButton.setVisibility(View.VISIBLE);
					application.mainHandler.postDelayed(new SchoolMemoRunnable(this), 500);
				}
			}
		}
	}

	/**
	 * One instance serves each input field, and both react only after the text has changed.
	 */
	private final class InputWatcher implements TextWatcher {

		private boolean isUserName;

		public InputWatcher(boolean isUserName) {
			this.isUserName = isUserName;
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
			String userName = userNameInput.getText().toString();
			String pwd = pwdInput.getText().toString();
			// Example: with user name "a" and an empty password the button stays disabled; typing
			// any password character enables it.
			loginButton.setEnabled(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd));
			if (isUserName) {
				if (TextUtils.isEmpty(userName)) {
					numClearButton.setVisibility(View.INVISIBLE);
				} else if (numClearButton.getVisibility() != View.VISIBLE) {
					numClearButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (TextUtils.isEmpty(pwd)) {
					pwdClearButton.setVisibility(View.INVISIBLE);
				} else if (pwdClearButton.getVisibility() != View.VISIBLE) {
					pwdClearButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * On focus, the field's clear button is shown only if the field has text; losing focus always
	 * hides it.
	 */
	private final class ClearFocusListener implements View.OnFocusChangeListener {

		private boolean isUserName;

		public ClearFocusListener(boolean isUserName) {
			this.isUserName = isUserName;
		}

		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			String text = ((EditText) v).getText().toString();
			if (hasFocus) {
				int visibility = TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE;
				if (isUserName) {
					numClearButton.setVisibility(visibility);
				} else {
					pwdClearButton.setVisibility(visibility);
				}
			} else {
				if (isUserName) {
					numClearButton.setVisibility(View.INVISIBLE);
				} else {
					pwdClearButton.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * Before running the base login flow, it hides the keyboard and requests the welcome animation
	 * with false. It returns whatever the base beforeLogin returns.
	 */
	private final class LoginSubmitTask extends LoginClickListener {

		public LoginSubmitTask(Activity activity, EditText userNameInput, EditText pwdInput) {
			super(activity, userNameInput, pwdInput);
		}

		@Override
		protected final boolean beforeLogin() {
			WhistleUtils.hideSoftInput(activity);
			animateWelcome(false);
			return super.beforeLogin();
		}

	}
}
