/*
 * Shows the theme setting screen by setting the layout and title and handing all behaviour to a
 * ThemeSettingController built on the window's decor view; nothing is set up when the base class
 * reports an abnormal state.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.controller.ThemeSettingController;

public class ThemeSettingActivity extends SwipeBackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isInAbnormalState(savedInstanceState)) return;
		setContentView(R.layout.theme_setting_layout);
		setIphoneTitle(R.string.setting_theme);
		
		new ThemeSettingController(this, getWindow().getDecorView());

	}

	@Override
	protected View createLeftView() {
		return super.generateDefaultLeftView();
	}
}
