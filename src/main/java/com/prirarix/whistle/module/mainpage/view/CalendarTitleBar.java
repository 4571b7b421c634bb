/*
 * Builds the calendar tab's 48dp title bar in code: a centred month title, a today icon on the
 * left, and on the right a create icon with a filter icon to its left. It follows the calendar
 * through the MessageDispatcher bus, updating the title when a day is selected and remembering the
 * latest filter, and it receives those events only while attached to a window. Clicks go out on
 * the same bus, to the router, or to a filter popup.
 */
package com.prirarix.whistle.module.mainpage.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.calendarview.Calendar;
import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.agenda.AgendaDateFormats;
import com.prirarix.calendar.model.CalendarFilterBean;
import com.prirarix.calendar.widget.CalendarFilterPopup;
import com.prirarix.whistle.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * 日程标签页的标题栏：选中日期的年月；左边回到今天，右边筛选日历（及日历设置）和新建日程
 */
public final class CalendarTitleBar extends RelativeLayout {
    private final Activity activity;
    private final TextView titleView;
    /**
     * 上次筛选的结果，筛选弹窗再次打开时按它勾选
     */
    private CalendarFilterBean filter;

    CalendarTitleBar(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));

        titleView = new TextView(activity);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);

        // An anchor of 0 makes addIcon apply the rule as a parent alignment.
        View todayView = addIcon(WhistleIconFont.Icon.ico_calendar_today, ALIGN_PARENT_LEFT, 0);
        todayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the current moment as a java.util.Calendar on the bus; the bar does
                // nothing further itself.
                MessageDispatcher.getInstance().post(java.util.Calendar.getInstance());
            }
        });
        // The create icon must carry its id because the filter icon is laid out LEFT_OF that id.
        View createView = addIcon(WhistleIconFont.Icon.ico_calendar_create, ALIGN_PARENT_RIGHT, 0);
        createView.setId(R.id.calendar_title_create);
        createView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new agenda's start time is derived from the calendar view found in the
                // activity at click time.
                CalendarView calendarView = (CalendarView) CalendarTitleBar.this.activity.findViewById(com.prirarix.calendar.R.id.calendarView);
                ARouter.getInstance().build("/app/calendar/createAgenda")
                        .withLong("key_calender_start_time", AgendaDateFormats.nextReminderTime(calendarView))
                        .navigation(CalendarTitleBar.this.activity);
            }
        });
        View filterView = addIcon(WhistleIconFont.Icon.ico_calendar_setting, LEFT_OF, R.id.calendar_title_create);
        filterView.setId(R.id.calendar_title_filter);
        filterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the last filter received by onFilter, or null before any has
                // arrived.
                new CalendarFilterPopup(CalendarTitleBar.this.activity, v, filter);
            }
        });
    }

    private View addIcon(WhistleIconFont.Icon icon, int rule, int anchor) {
        View view = IphoneTitleBar.createIcon(activity, icon, 20, R.color.select_white_menu_btn);
        view.setPadding(DisplayUtil.dpToPx(activity, 14), 0, DisplayUtil.dpToPx(activity, 14), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Parent alignment rules take TRUE, while LEFT_OF needs a sibling id, so 0 selects the
        // former: the today icon gets ALIGN_PARENT_LEFT with TRUE, the filter icon LEFT_OF the
        // create icon's id.
        lp.addRule(rule, anchor == 0 ? TRUE : anchor);
        addView(view, lp);
        return view;
    }

    @Subscribe
    public void onDateSelected(Calendar day) {
        // The text is the year followed by 年 and the month number followed by 月, taken directly
        // from the selected day.
        titleView.setText(day.getYear() + "年" + day.getMonth() + "月");
    }

    @Subscribe
    public void onFilter(CalendarFilterBean bean) {
        filter = bean;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached; detaching unregisters before the superclass
        // call, so a bar taken off screen stops receiving events.
        MessageDispatcher.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        MessageDispatcher.unregister(this);
        super.onDetachedFromWindow();
    }
}
