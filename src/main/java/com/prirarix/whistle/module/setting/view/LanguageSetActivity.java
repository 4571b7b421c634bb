/*
 * Lets the user choose the app language from a radio list built at runtime from
 * LanguageHelper.getLanguages, with a one-pixel divider after each entry. The current language
 * type from LanguageManager is used directly as a position in that list to preselect a button. The
 * save button is enabled only while the selection differs from that original value. Saving stores
 * the index under "language_select" in two preference stores, brings MainActivity back to the
 * front and broadcasts a language-changed action.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.LanguageManager;
import com.prirarix.baselib.util.PrefsHelper;
import com.prirarix.baselib.util.SettingsPrefs;
import com.prirarix.baselib.view.Presenter;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.setting.presenter.BasePresenter;
import com.prirarix.whistle.module.setting.language.LanguageHelper;

import java.util.List;

/**
 * 语言设置
 */
public class LanguageSetActivity extends SwipeBackActivity implements SettingView {
    /**
     * Children alternate between buttons and dividers, so the button for language i is at child
     * index 2 * i.
     */
    RadioGroup languageGroup;
    /**
     * originalLanguage and selectedLanguage are indexes into the list from
     * LanguageHelper.getLanguages.
     */
    int originalLanguage;
    int selectedLanguage;
    /**
     * Created in createRightView and enabled or disabled from the checked-change listener, so it
     * must exist before any button gets checked.
     */
    View saveView;

    @Override
    public Presenter initPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.core_setting_language_setting);
        setContentView(R.layout.activity_language_setting_layout);
        languageGroup = (RadioGroup) findViewById(R.id.radio_group);
        List<String> languageList = LanguageHelper.getLanguages(this);
        for (int i = 0; i < languageList.size(); i++) {
            String language = languageList.get(i);

            // The button gets no explicit id; RadioGroup assigns a generated id when a child
            // without one is added, and the check at the end of onCreate relies on that id.
            final RadioButton radioButton = new RadioButton(this);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this, 44));

            radioButton.setText(language);
            radioButton.setTextColor(getResources().getColor(R.color.text_color_50));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The same tick icon is made twice, white for unchecked and in the theme color for
            // checked, and combined into one state drawable, so only the chosen row shows a
            // visible tick.
            IconicsDrawable icon_uncheck = new IconicsDrawable(this);
            icon_uncheck.icon(WhistleIconFont.Icon.ico_check_gou).sizeDp(16).colorRes(R.color.WhiteColor);
            IconicsDrawable icon_check = new IconicsDrawable(this);
            icon_check.icon(WhistleIconFont.Icon.ico_check_gou).sizeDp(16).colorRes(R.color.app_theme_color);
            Drawable createCheckedDrawable = DisplayUtil.createCheckedDrawable(icon_uncheck, icon_check);
            // Bounds must be set by hand because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws nothing without them.
            createCheckedDrawable.setBounds(0, 0, createCheckedDrawable.getMinimumWidth(), createCheckedDrawable.getMinimumHeight());
            radioButton.setCompoundDrawables(null, null, createCheckedDrawable, null);
            // Removing the button drawable hides the default radio circle, leaving the right-hand
            // tick as the only marker.
            radioButton.setButtonDrawable(null);
            radioButton.setPadding(DisplayUtil.dpToPx(this, 16), 0, DisplayUtil.dpToPx(this, 16), 0);
            radioButton.setLayoutParams(layoutParams);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Every language button is followed by a divider view
                        selectedLanguage = languageGroup.indexOfChild(radioButton) / 2;
                        // languageGroup.check at the end of onCreate also fires this listener.
                        // That first call leaves save disabled because the index still equals
                        // originalLanguage.
                        saveView.setEnabled(selectedLanguage != originalLanguage);
                    }
                }
            });
            languageGroup.addView(radioButton);

            //添加divider形式
            RadioGroup.LayoutParams lps = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            View divider = new View(this);
            divider.setBackgroundColor(getResources().getColor(R.color.divider_color));
            divider.setLayoutParams(lps);
            languageGroup.addView(divider);

        }
        // The stored language type must lie between 0 and the list size minus one. Otherwise
        // getChildAt returns null and the getId call below fails.
        originalLanguage = LanguageManager.getInstance(this).getLanguageType();
        selectedLanguage = originalLanguage;
        View childAt = languageGroup.getChildAt(selectedLanguage * 2);
        int checked = childAt.getId();
        languageGroup.check(checked);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        saveView = generateTextRightView(R.string.save);
        saveView.setEnabled(false);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is disabled at once, so further taps do nothing until another language is
                // picked.
                saveView.setEnabled(false);
                int language = selectedLanguage;
                // The index is written to two stores under the same key: PrefsHelper, using
                // LanguageManager's context, and SettingsPrefs.
                PrefsHelper.putInt(LanguageManager.getInstance(LanguageSetActivity.this).context, "language_select", language);
                SettingsPrefs.putInt("language_select", language);
                Intent intent = new Intent(LanguageSetActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity receives onNewIntent
                // rather than being recreated. Activities above it, this one included, are
                // finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // The broadcast is sent after the restart intent, so listeners learn of the change
                // while MainActivity is being brought forward.
                BroadcastHelper.sendBroadcast("com.prirarix.whistle.action_app_language_changed");
            }
        });
        return saveView;
    }
}
