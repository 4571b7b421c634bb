/*
 * Shows a full-screen popup with three vertical wheels for year, month and day, and it is built
 * and displayed entirely inside the constructor. Each wheel position maps to a value by an offset:
 * year index plus minYear, month index plus 1, day index plus 1. One shared change listener copies
 * the wheel values into the year, month and day fields on every change, and it resizes the day
 * wheel when the year or month wheel moves. The OK button dismisses the popup and reports those
 * fields to the public listener, which is read only at tap time. Month is 1-based throughout.
 */
package com.prirarix.whistle.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.widget.spinnerwheel.AbstractWheel;
import com.prirarix.whistle.common.widget.spinnerwheel.OnWheelChangedListener;
import com.prirarix.whistle.common.widget.spinnerwheel.WheelVerticalView;
import com.prirarix.whistle.common.widget.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Date;

public final class DatePickerWindow
{
    /**
     * Created in the constructor; the click handlers dismiss it and capture the outer instance.
     */
    PopupWindow popupWindow;

    /** popupWindow View */
    private View contentView;

    private Activity activity;

    public interface OnDateSetListener
    {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Selected year, month (1-12) and day; seeded from the constructor arguments, then rewritten
     * by the wheel listener and read by the OK button.
     */
    int year;

    int month;

    int day;

    /**
     * Lowest selectable year and the offset between a year wheel index and its year, e.g. index 5
     * maps to 1925.
     */
    int minYear = 1920;

    /**
     * Highest selectable year, taken from the device clock when the window is built.
     */
    private int currentYear;

    private NumericWheelAdapter yearAdapter;

    NumericWheelAdapter dayAdapter;

    private NumericWheelAdapter monthAdapter;

    WheelVerticalView yearWheel;

    WheelVerticalView monthWheel;

    WheelVerticalView dayWheel;

    private Button okButton;

    public OnDateSetListener listener;

    /**
     * The year passed in is expected to lie between minYear and the current year, month in 1..12
     * and day within that month, since they become wheel indexes.
     */
    public DatePickerWindow(Activity activity, int year, int month, int day)
    {
        this.day = day;
        this.month = month;
        this.year = year;
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.wheel_date_picker, null);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ARGB colour with alpha 0x8c over black, so the activity shows through dimmed behind the
        // wheels.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // The content view fills the screen, so a tap that no wheel or button consumes reaches
        // this handler and dismisses the popup; outside-touchable is set to true just above, so
        // the check passes here.
        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (popupWindow.isOutsideTouchable())
                {
                    popupWindow.dismiss();
                }
            }
        });

        // The popup is shown before the wheels are configured; the views already exist after
        // inflation, so the later setup still applies to the visible window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.update();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        currentYear = cal.get(Calendar.YEAR);

        // Labels pad the number to four digits and append the localized year string; the month and
        // day adapters below use two digits.
        yearAdapter = new NumericWheelAdapter(this.activity, minYear, currentYear, "%04d"
                + this.activity.getString(R.string.year));

        // The day wheel starts at the length of the given month, and a year or month change
        // resizes it to the new month length.
        cal.set(year, month - 1, 1);
        // Calendar months are 0-based, hence month - 1, and day 1 keeps the set from spilling into
        // the next month; e.g. month 2 in a leap year gives a maximum of 29.
        dayAdapter = new NumericWheelAdapter(this.activity, 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"
                + this.activity.getString(R.string.days));

        monthAdapter = new NumericWheelAdapter(this.activity, 1, 12, "%02d"
                + this.activity.getString(R.string.month));

        yearWheel = (WheelVerticalView)contentView.findViewById(R.id.year);
        monthWheel = (WheelVerticalView)contentView.findViewById(R.id.month);
        dayWheel = (WheelVerticalView)contentView.findViewById(R.id.day);

        yearWheel.setSelectionDivider(this.activity.getResources().getDrawable(R.drawable.divider_hor));
        monthWheel.setSelectionDivider(this.activity.getResources().getDrawable(R.drawable.divider_hor));
        dayWheel.setSelectionDivider(this.activity.getResources().getDrawable(R.drawable.divider_hor));

        yearWheel.setViewAdapter(yearAdapter);
        monthWheel.setViewAdapter(monthAdapter);
        dayWheel.setViewAdapter(dayAdapter);

        // Day and month wrap around at their ends; the year wheel does not, so it stops at minYear
        // and currentYear.
        dayWheel.enableCyclic();
        monthWheel.enableCyclic();

        // Value-to-index conversion mirrors the listener below, e.g. year 1925 becomes index 5 and
        // month 3 becomes index 2.
        yearWheel.setCurrentItem(year - minYear);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);

        okButton = (Button)contentView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reports the stored fields rather than reading the wheels again; with no listener
                // set, the tap only closes the window.
                popupWindow.dismiss();
                if (listener != null)
                {
                    listener.onDateSet(DatePickerWindow.this.year, DatePickerWindow.this.month,
                            DatePickerWindow.this.day);
                }
            }
        });

        OnWheelChangedListener wheelListener = new OnWheelChangedListener()
        {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue)
            {
                // Wheels are told apart by view id; only a year or month change can alter the
                // month length, so a day change skips the recount.
                if (wheel.getId() != dayWheel.getId())
                {
                    // 按当前选中的年月计算该月天数
                    int mMonth = monthWheel.getCurrentItem() + 1;
                    int mYear = yearWheel.getCurrentItem() + minYear;
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, mYear);
                    calendar.set(Calendar.MONTH, mMonth - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // Rolling day 1 backwards wraps to the last day of the same month without
                    // changing the month, e.g. month 4 gives 30 and month 2 of a non-leap year
                    // gives 28.
                    calendar.roll(Calendar.DAY_OF_MONTH, false);
                    int tempDay = (int)calendar.get(Calendar.DAY_OF_MONTH);
                    // Grows or shrinks the day wheel's range to the new month length before the
                    // fields below are refreshed from the wheels.
                    dayAdapter.setMaxValue(tempDay);
                }
                // All three fields are refreshed on every change, whichever wheel moved.
                DatePickerWindow.this.year = yearWheel.getCurrentItem() + minYear;
                DatePickerWindow.this.month = monthWheel.getCurrentItem() + 1;
                DatePickerWindow.this.day = dayWheel.getCurrentItem() + 1;
            }
        };

        // One listener serves all three wheels, relying on the id check above to tell them apart.
        yearWheel.addChangingListener(wheelListener);
        monthWheel.addChangingListener(wheelListener);
        dayWheel.addChangingListener(wheelListener);

    }

}
