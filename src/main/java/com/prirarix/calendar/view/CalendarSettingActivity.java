/*
 * Lets the user pick which day starts the week, allow reading the system calendar, show the
 * Chinese lunar calendar, and open the calendar type screen. Each choice is saved through
 * PrefsHelper under its own key. The week-start and lunar changes are then announced through
 * MessageDispatcher. The two week-start checkboxes share one boolean key and are kept as a single
 * choice by their click handlers. The agenda switch stores true only after the runtime calendar
 * permissions are granted.
 */
package com.prirarix.calendar.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsCheckBox;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.util.PrefsHelper;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.SettingSwitch;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.calendar.R;

import java.util.List;

@Route(path = "/app/calendar/calendarSetting")
public class CalendarSettingActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(getString(R.string.calendar_calendar_settings));
        setContentView(R.layout.calendar_activity_calendar_setting);
        // Both boxes get the same icon styling. They are then checked from one stored flag, so
        // exactly one starts checked: true checks Sunday and unchecks Monday, false does the
        // reverse.
        final IconicsCheckBox sundayBox = (IconicsCheckBox) findViewById(R.id.cb_sunday);
        final IconicsCheckBox mondayBox = (IconicsCheckBox) findViewById(R.id.cb_monday);
        // 初始化mondayBox， sundayBox的CheckBox图标
        styleCheckBoxIcons(mondayBox);
        styleCheckBoxIcons(sundayBox);
        // 判断周首位是否是周日
        boolean weekBeginsWithSunday = PrefsHelper.getBoolean(CalendarSettingActivity.this, "sp_key_week_begin_with_sunday");
        sundayBox.setChecked(weekBeginsWithSunday);
        mondayBox.setChecked(!weekBeginsWithSunday);
        // Clicks reach onContinuousClick through a ThrottleClickListener built with 500. The
        // handler unchecks and re-enables Monday, then checks and disables Sunday, so the chosen
        // box can't be clicked off again. The disabled state only appears after a first click,
        // because on open both boxes are enabled.
        sundayBox.setOnClickListener(new ThrottleClickListener(500) { //防抖
            @Override
            public void onContinuousClick(View v) {
                // The change is posted to the main handler, so it runs after the current click has
                // been handled and replaces whatever checked state the click's own toggle left on
                // the boxes.
                baseApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        //sundayBox的点击更改
                        mondayBox.setChecked(false); //单选的不选中
                        mondayBox.setEnabled(true);
                        sundayBox.setChecked(true);
                        sundayBox.setEnabled(false);
                        // The flag is written before dispatch, so the stored value is already the
                        // new one when dispatch runs.
                        PrefsHelper.putBoolean(CalendarSettingActivity.this, "sp_key_week_begin_with_sunday", true);
                        MessageDispatcher.getInstance().dispatch(CalendarSettingActivity.this);
                    }
                });
            }
        });

        // Mirrors the Sunday handler: Monday is checked and disabled, Sunday is re-enabled and
        // unchecked, and the flag is stored as false before dispatch.
        mondayBox.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                baseApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mondayBox.setEnabled(false);
                        mondayBox.setChecked(true);
                        sundayBox.setEnabled(true);
                        sundayBox.setChecked(false);
                        PrefsHelper.putBoolean(CalendarSettingActivity.this, "sp_key_week_begin_with_sunday", false);
                        MessageDispatcher.getInstance().dispatch(CalendarSettingActivity.this);
                    }
                });
            }
        });

        //读取系统日历的设置
        final SettingSwitch allowReadAgendaSwitch = (SettingSwitch) findViewById(R.id.sw_read_system_agenda);
        // The switch starts from the stored flag, not from the actual permission state.
        allowReadAgendaSwitch.setChecked(PrefsHelper.getBoolean(CalendarSettingActivity.this, "sp_key_allow_read_system_agenda"));
        // The listener is assigned directly to the SettingSwitch field. Turning the switch on asks
        // for both READ_CALENDAR and WRITE_CALENDAR. The flag becomes true only in onGranted, so a
        // switched-on state without permission is never stored as true.
        allowReadAgendaSwitch.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestPermission(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                            new PermissionActivity.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    PrefsHelper.putBoolean(CalendarSettingActivity.this, "sp_key_allow_read_system_agenda", true);
                                }

                                @Override
                                public void onDenied(Context context, List<String> deniedList) {
                                    // On refusal the switch is turned back off and false is
                                    // stored, so the switch and the stored flag agree again.
                                    allowReadAgendaSwitch.setChecked(false);
                                    PrefsHelper.putBoolean(CalendarSettingActivity.this, "sp_key_allow_read_system_agenda", false);
                                }
                            });
                } else {
                    // Turning the switch off stores false at once, with no permission request.
                    PrefsHelper.putBoolean(CalendarSettingActivity.this, "sp_key_allow_read_system_agenda", false);
                }
            }
        };

        findViewById(R.id.tv_calendar_type_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the type setting screen by its ARouter path, with no extras.
                ARouter.getInstance().build("/app/calendar/calendarTypeSetting").navigation();
            }
        });

        //显示农历设置
        final SettingSwitch showChineseCalendarSwitch = (SettingSwitch) findViewById(R.id.sw_show_chinese_calendar);
        // The lunar switch starts from its stored flag. Each change is saved first and then
        // dispatched, in the same order as the week setting.
        showChineseCalendarSwitch.setChecked(PrefsHelper.getBoolean(CalendarSettingActivity.this, "sp_key_show_chinese_calendar"));
        showChineseCalendarSwitch.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(CalendarSettingActivity.this, "sp_key_show_chinese_calendar", isChecked);
                MessageDispatcher.getInstance().dispatch(CalendarSettingActivity.this);
            }
        };
    }

    /**
     * 提前定义好两个状态
     */
    private void styleCheckBoxIcons(IconicsCheckBox checkBox) {
        // Two 17dp drawables are built for each checkbox. The unchecked one uses a fixed parsed
        // color and the checked one uses app_theme_color, and IconicsCheckBox shows whichever
        // matches its state.
        IconicsDrawable uncheckDrawable = new IconicsDrawable(this);
        IconicsDrawable checkDrawable = new IconicsDrawable(this);
        uncheckDrawable.icon(WhistleIconFont.Icon.ico_calendar_setting_check_nor).color(Color.parseColor("#ffcccccc")).sizeDp(17);
        checkDrawable.icon(WhistleIconFont.Icon.ico_calendar_setting_check_ced).color(getResources().getColor(R.color.app_theme_color)).sizeDp(17);
        checkBox.setCheckedIcon(checkDrawable);
        checkBox.setUncheckedIcon(uncheckDrawable);
        // An 8dp left padding sets the label text apart from the icon.
        checkBox.setPadding(DisplayUtil.dpToPx(CalendarSettingActivity.this, 8), 0, 0, 0);
    }

    @Override
    protected View createLeftView() {
        // The title bar's left slot uses the base class's default view.
        return generateDefaultLeftView();
    }
}
