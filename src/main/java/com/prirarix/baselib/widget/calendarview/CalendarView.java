/*
 * Builds a calendar from a weekday bar over two stacked pagers: one of month grids and one of
 * single-week grids, with only one visible at a time. Every change of the selected day goes
 * through select, whether it comes from a tap, a swipe, a fold or an outside call. select stores
 * the day in the shared CalendarViewDelegate and turns both pagers to it while their page
 * callbacks are muted. It then tells the date listener and, if the month differs from the one
 * shown, the month listener. The grids read today, the selection, the marks and the week start
 * from the delegate when they draw. So the setters only store a value there and then redraw or
 * rebuild the pages.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.util.DisplayUtil;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * A calendar with a weekday bar over pages of month grids (swiped sideways); a vertical swipe up
 * folds it into pages of single weeks and a swipe down opens the months again. A tapped day is
 * selected; turning to another month selects its 1st, or today in the current month when
 * setSelectToday(true). Days given to setSchemeDate carry a mark.
 * <p>
 * The grids are AgendaMonthView and AgendaWeekView; a layout can name others by class in the
 * attributes month_view and week_view.
 */
public class CalendarView extends LinearLayout {
    /**
     * The month pager covers January of MIN_YEAR to December of MAX_YEAR. A day outside that range
     * has no page to turn to.
     */
    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2100;
    /**
     * 130 years of 12 months, so 1560 month pages. Page 0 is January 1971.
     */
    private static final int MONTH_COUNT = (MAX_YEAR - MIN_YEAR + 1) * 12;
    /**
     * One day in ms, used to turn a millisecond gap into whole days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /**
     * Shared with every grid page. The selection, today and the marks live here rather than in
     * this view.
     */
    private final CalendarViewDelegate delegate;
    private final LinearLayout weekBar;
    private final ViewPager monthPager;
    private final ViewPager weekPager;
    /**
     * Replaced by the month_view attribute when present. The class is loaded by name when each
     * page is built.
     */
    private String monthViewClass = AgendaMonthView.class.getName();
    private String weekViewClass = AgendaWeekView.class.getName();
    private OnDateSelectedListener onDateSelectedListener;
    private OnMonthChangeListener onMonthChangeListener;
    /**
     * Year and month of the page shown, for telling month changes apart.
     */
    private int shownYear;
    private int shownMonth;
    /**
     * Set while the pagers are turned by code, so their page listeners leave the selection alone.
     */
    private boolean turningByCode;
    private boolean weekMode;
    /**
     * Number of week pages, up to the last day of MAX_YEAR.
     */
    private int weekCount;
    private float downX;
    private float downY;
    private final int touchSlop;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The distance a finger may move before a drag counts as a swipe, used by both touch
        // methods.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Attributes are matched by bare name, so any namespace prefix on month_view or
                // week_view is accepted.
                if ("month_view".equals(attrs.getAttributeName(i))) {
                    monthViewClass = attrs.getAttributeValue(i);
                } else if ("week_view".equals(attrs.getAttributeName(i))) {
                    weekViewClass = attrs.getAttributeValue(i);
                }
            }
        }
        int itemHeight = DisplayUtil.dpToPx(context, 56);
        // The same value is passed as item height and default height, so the grids' scale is 1.
        delegate = new CalendarViewDelegate(this, itemHeight, itemHeight);

        weekBar = new LinearLayout(context);
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 32)));
        FrameLayout pagers = new FrameLayout(context);
        addView(pagers, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        monthPager = new ViewPager(context);
        monthPager.setId(View.generateViewId());
        // The month pager is always six rows high, matching MonthView's fixed measure.
        pagers.addView(monthPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6 * itemHeight));
        weekPager = new ViewPager(context);
        weekPager.setId(View.generateViewId());
        weekPager.setVisibility(GONE);
        pagers.addView(weekPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));

        // The week index of the last day of MAX_YEAR, plus one, gives the number of week pages. It
        // depends on weekStart, so setWeekStart works it out again.
        weekCount = weekPosition(new java.util.GregorianCalendar(MAX_YEAR, 11, 31)) + 1;
        monthPager.setAdapter(new MonthAdapter());
        weekPager.setAdapter(new WeekAdapter());
        monthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages turned by showSelected would otherwise start a second select with the 1st
                // of the month.
                if (!turningByCode) {
                    // Position back to year and 1-based month. For example, 13 gives 1972 and 2.
                    onMonthPageSwiped(MIN_YEAR + position / 12, position % 12 + 1);
                }
            }
        });
        weekPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!turningByCode) {
                    onWeekPageSwiped(position);
                }
            }
        });
        updateWeekBar();
        showSelected();
    }

    // ---- what the pages show ----

    private void updateWeekBar() {
        // Rebuilt from scratch because the column order depends on the week start.
        weekBar.removeAllViews();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        // Column i shows weekday (weekStart - 1 + i) % 7 + 1. With MONDAY (2), i 0 gives 2
        // (Monday) and i 6 gives 1, so Sunday sits in the last column.
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.parseColor("#999999"));
            // getShortWeekdays is indexed by java.util.Calendar.SUNDAY (1) to SATURDAY (7).
            name.setText(names[(delegate.weekStart - 1 + i) % 7 + 1]);
            weekBar.addView(name, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private static int monthPosition(int year, int month) {
        // The inverse of the page-to-month mapping above. January 1971 gives 0 and March 2024
        // gives 53 * 12 + 2 = 638.
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    /**
     * The first day of the first week of the week pager.
     */
    private java.util.Calendar firstWeekStart() {
        // Cleared so that no time of day is carried over, which keeps the day arithmetic exact.
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(MIN_YEAR, java.util.Calendar.JANUARY, 1);
        // The number of days to step back to the week start. A Friday 1st (6) with a Sunday start
        // (1) gives (6 - 1 + 7) % 7 = 5.
        int shift = (date.get(java.util.Calendar.DAY_OF_WEEK) - delegate.weekStart + 7) % 7;
        date.add(java.util.Calendar.DAY_OF_MONTH, -shift);
        return date;
    }

    /**
     * The week page that holds the given day. Every week page is counted from firstWeekStart, so
     * both methods must use the same weekStart.
     */
    private int weekPosition(java.util.Calendar date) {
        // The gap is rounded to whole days because a span crossing a daylight-saving change is an
        // hour off a multiple of DAY_MILLIS. Plain division would then drop a day.
        long days = Math.round((date.getTimeInMillis() - firstWeekStart().getTimeInMillis()) / (double) DAY_MILLIS);
        return (int) (days / 7);
    }

    private java.util.Calendar weekStartAt(int position) {
        java.util.Calendar date = firstWeekStart();
        date.add(java.util.Calendar.DAY_OF_MONTH, position * 7);
        return date;
    }

    /**
     * Turns both pagers to the selected day and redraws the pages.
     */
    private void showSelected() {
        // setCurrentItem may report onPageSelected at once. This flag keeps those reports from
        // selecting another day.
        turningByCode = true;
        monthPager.setCurrentItem(monthPosition(delegate.selected.getYear(), delegate.selected.getMonth()), false);
        weekPager.setCurrentItem(weekPosition(delegate.selected.toJavaCalendar()), false);
        turningByCode = false;
        // Stored after the turn so that select can compare the next day with the month now shown.
        shownYear = delegate.selected.getYear();
        shownMonth = delegate.selected.getMonth();
        redrawPages();
    }

    /**
     * Only asks the pages to draw again. Their item lists stay as they are, which is enough for a
     * changed selection, marks or lunar option.
     */
    private void redrawPages() {
        for (ViewPager pager : new ViewPager[]{monthPager, weekPager}) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).invalidate();
            }
        }
    }

    /**
     * Rebuilds each page's days, which is needed when the week start or today changes. Every child
     * is a grid made by the adapters below.
     */
    private void refreshPages() {
        for (ViewPager pager : new ViewPager[]{monthPager, weekPager}) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ((CalendarGridView) pager.getChildAt(i)).refreshItems();
            }
        }
    }

    // ---- selection ----

    private void select(Calendar calendar, boolean isClick) {
        // The selection is stored before showSelected, because both the pagers and the grids read
        // it from the delegate.
        delegate.selected = calendar;
        // Compared before showSelected, which overwrites shownYear and shownMonth with the new
        // day.
        boolean monthChanged = calendar.getYear() != shownYear || calendar.getMonth() != shownMonth;
        showSelected();
        // The date listener always hears first. The month listener hears only when the month
        // really changed.
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(calendar, isClick);
        }
        if (monthChanged && onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(calendar.getYear(), calendar.getMonth());
        }
    }

    void onDayClicked(Calendar calendar) {
        select(calendar, true);
    }

    private void onMonthPageSwiped(int year, int month) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        // Today is chosen only when setSelectToday(true) is in force and the page swiped to is
        // today's month. Otherwise the 1st is chosen.
        boolean todayShown = delegate.today.getYear() == year && delegate.today.getMonth() == month;
        date.set(year, month - 1, delegate.selectToday && todayShown ? delegate.today.getDay() : 1);
        select(Calendar.of(date), false);
    }

    private void onWeekPageSwiped(int position) {
        // The selection keeps its weekday.
        java.util.Calendar date = weekStartAt(position);
        java.util.Calendar selected = delegate.selected.toJavaCalendar();
        // Adds the selected day's distance from the week start. With a Monday start (2) and a
        // Wednesday selection (4), (4 - 2 + 7) % 7 = 2, so Wednesday of the new week is chosen.
        date.add(java.util.Calendar.DAY_OF_MONTH,
                (selected.get(java.util.Calendar.DAY_OF_WEEK) - delegate.weekStart + 7) % 7);
        select(Calendar.of(date), false);
    }

    // ---- what callers use ----

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    /**
     * The listener is told at once (after the current layout pass) which month is shown.
     */
    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
        // Posted so that the first report comes after the current layout pass, even when the
        // listener is set during construction.
        post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the listener may have been cleared before the post runs.
                if (onMonthChangeListener != null) {
                    onMonthChangeListener.onMonthChange(shownYear, shownMonth);
                }
            }
        });
    }

    /**
     * Whether turning to the current month selects today rather than the 1st.
     */
    public void setSelectToday(boolean selectToday) {
        delegate.selectToday = selectToday;
    }

    public Calendar getSelectedCalendar() {
        return delegate.selected;
    }

    public int getCurYear() {
        return delegate.today.getYear();
    }

    public int getCurMonth() {
        return delegate.today.getMonth();
    }

    public int getCurDay() {
        return delegate.today.getDay();
    }

    /**
     * Re-reads today's date (e.g. after midnight) and marks it anew.
     */
    public void updateCurrentDate() {
        // Pages are rebuilt only when the day actually changed.
        if (delegate.updateToday()) {
            refreshPages();
        }
    }

    /**
     * Selects the day and turns to it, as if it had been picked (not clicked).
     */
    public void scrollToCalendar(int year, int month, int day) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        // The month is 1-based here. A lenient java.util.Calendar rolls an out-of-range day on, so
        // day 32 of January becomes February 1.
        date.set(year, month - 1, day);
        select(Calendar.of(date), false);
    }

    /**
     * The days that carry a mark; replaces the previous ones.
     */
    public void setSchemeDate(List<Calendar> schemes) {
        // Cleared first, so a null list removes all marks.
        delegate.schemes.clear();
        if (schemes != null) {
            delegate.schemes.addAll(schemes);
        }
        redrawPages();
    }

    public void setWeekStarWithSun() {
        setWeekStart(java.util.Calendar.SUNDAY);
    }

    public void setWeekStarWithMon() {
        setWeekStart(java.util.Calendar.MONDAY);
    }

    private void setWeekStart(int weekStart) {
        // Nothing is rebuilt when the start day is unchanged.
        if (delegate.weekStart == weekStart) {
            return;
        }
        delegate.weekStart = weekStart;
        updateWeekBar();
        // Month grids rebuild their 42 days for the new start. The week pages are replaced below.
        refreshPages();
        // Week pages begin on another day now, so they are built again.
        weekCount = weekPosition(new java.util.GregorianCalendar(MAX_YEAR, 11, 31)) + 1;
        // With POSITION_NONE from WeekAdapter, this discards every week page and builds them again
        // from weekStartAt.
        weekPager.getAdapter().notifyDataSetChanged();
        // The selected day's week index has moved, so both pagers are turned again.
        showSelected();
    }

    /**
     * Whether the grids show the Chinese lunar date under each day.
     */
    public void showLunar(boolean show) {
        delegate.showLunar = show;
        redrawPages();
    }

    // ---- folding into weeks ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a move is ever intercepted. The down is recorded so that onTouchEvent can measure
        // the whole drag from it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a slop of 16, dx 10 and dy 40 take the gesture from the
                // pagers, while dx 30 and dy 40 leave it as a sideways swipe.
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                // A clearly vertical drag folds or opens the calendar instead of reaching a page.
                return dy > touchSlop && dy > 2 * dx;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The fold is decided only on release, from the total vertical distance. A negative dy
        // means an upward drag.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (dy < -touchSlop && !weekMode) {
                setWeekMode(true);
            } else if (dy > touchSlop && weekMode) {
                setWeekMode(false);
            }
        }
        // Returns true so that the rest of the gesture, up to the release, keeps coming here.
        return true;
    }

    private void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        // Only one pager is visible at a time. Both always point at the selected day.
        monthPager.setVisibility(weekMode ? GONE : VISIBLE);
        weekPager.setVisibility(weekMode ? VISIBLE : GONE);
        // Turns the newly visible pager to the selected day and redraws it.
        showSelected();
    }

    // ---- pages ----

    private CalendarGridView createGrid(String className, Class<? extends CalendarGridView> type) {
        try {
            // The named class needs a public constructor taking a Context and must extend the
            // requested grid type. Otherwise building a page throws IllegalStateException.
            return type.cast(Class.forName(className).getConstructor(Context.class).newInstance(getContext()));
        } catch (Exception e) {
            throw new IllegalStateException("cannot create calendar grid " + className, e);
        }
    }

    private final class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return MONTH_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthView view = (MonthView) createGrid(monthViewClass, MonthView.class);
            // The delegate is handed over before setMonth, which builds the items at once and
            // reads the week start through mDelegate.
            view.setup(delegate);
            view.setMonth(MIN_YEAR + position / 12, position % 12 + 1);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private final class WeekAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return weekCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WeekView view = (WeekView) createGrid(weekViewClass, WeekView.class);
            view.setup(delegate);
            // Each page gets its own calendar from weekStartAt, so pages never share one mutable
            // object.
            view.setWeek(weekStartAt(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as gone, so notifyDataSetChanged rebuilds them all for a new week
            // start.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
