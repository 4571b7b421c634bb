/*
 * Shows one month of agendas in a calendar widget, with the selected day's agenda list and a to-do
 * list below it, and keeps them current through events delivered by MessageDispatcher. A month
 * change clears the per-day maps and asks CalendarListPresenter to load that month. mergeAgendas
 * groups the loaded agendas into agendasByDate by start day, so it must run before
 * updateSchemeDates, which marks those days on the widget and re-runs onDateSelected.
 * onDateSelected picks the day's list, applies any CalendarFilterBean and rebuilds both sections.
 * Subscribed handlers for refresh strings, filters, finished to-dos and scroll requests reload or
 * redraw through this same path, and the delete buttons post a refresh once CalendarDataManager
 * succeeds.
 */
package com.prirarix.calendar.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.prirarix.baselib.http.BaseDataObject;
import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.util.LanguageManager;
import com.prirarix.baselib.util.LogUtil;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.util.PrefsHelper;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.view.LoadingFragment;
import com.prirarix.baselib.view.PageView;
import com.prirarix.baselib.view.Presenter;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.ImportanceLabelSpan;
import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.R;
import com.prirarix.calendar.listener.AgendaItemClickListener;
import com.prirarix.calendar.listener.FinishCheckListener;
import com.prirarix.calendar.listener.TodoItemClickListener;
import com.prirarix.calendar.agenda.ImportanceColors;
import com.prirarix.calendar.presenter.CalendarListPresenter;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.model.CalendarFilterBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment that hosts the calendar widget and the two lists, listening for both day selection and
 * month paging from that widget.
 */
public class CalendarListFragment extends LoadingFragment implements View.OnClickListener, PageView, CalendarView.OnDateSelectedListener,
        CalendarView.OnMonthChangeListener {
    private static final String TAG3 = CalendarListFragment.class.getSimpleName();
    private CalendarView calendarView;
    /**
     * Currently selected day.
     */
    private com.prirarix.baselib.widget.calendarview.Calendar selectedDate;
    private TextView dateText;
    private LinearLayout itemContainer;

    private View emptyView; // shown when the selected day has no agendas

    /**
     * key = yyyyMMdd
     */
    public Map<String, List<AgendaBean>> agendasByDate = new LinkedHashMap<>();

    /**
     * Input for refreshTodoList; when it is null or empty the whole to-do section is hidden.
     * Nothing in this class assigns it.
     */
    public List<AgendaBean> agendaList;

    /**
     * Put into agendasByDate by mergeAgendas before the loaded agendas are grouped; nothing in
     * this class fills or clears it.
     */
    private Map<String, List<AgendaBean>> cachedAgendasByDate = new LinkedHashMap<>();

    /**
     * Flat list that mergeAgendas groups by day; onMonthChange clears it so the previous month's
     * items are not merged again.
     */
    public List<AgendaBean> loadedAgendas = new ArrayList<>();

    /**
     * Indexed directly by importance, so slot 0 only pads the array and slots 1 to 3 hold the low,
     * mid and high labels.
     */
    private String[] priorityLabels;
    private TextView todoTitle;
    /**
     * Set by onLoadFinishTodoDone; refreshTodoList builds its rows into a local list of the same
     * name.
     */
    private List<AgendaBean> todoList = new ArrayList<>();
    /**
     * Month the widget is showing, as recorded by onMonthChange with a 1-based month. Reloads use
     * it, and getFinishedOnSelectedDay builds its day window from it together with the selected
     * day.
     */
    private int currentYear, currentMonth;
    private LinearLayout todoItemContainer;
    /**
     * Unfiltered agendas of the selected day, looked up in onDateSelected and possibly null;
     * filter changes reuse it without a reload.
     */
    private List<AgendaBean> dayAgendas;
    /**
     * Last filter received by filterData, reapplied each time a day is selected.
     */
    private CalendarFilterBean filter;
    /**
     * Day to scroll to once the reloaded agendas are shown.
     */
    private Calendar pendingScrollCalendar;

    /**
     * topDivider is visible only while the agenda list has rows, and bottomDivider only while the
     * to-do section is shown.
     */
    private View topDivider, bottomDivider;
    /**
     * Smallest horizontal finger travel that SwipeTouchListener counts as a swipe rather than a
     * tap.
     */
    private int touchSlop;
    /**
     * May be null; onDateSelected and refreshData check it before calling, and it receives swipe
     * results from SwipeTouchListener.
     */
    RefreshListener loadingListener;
    private View scrollChildView;

    /**
     * Builds a new CalendarListPresenter on each call instead of returning a stored one.
     */
    @Override
    public final Presenter getPresenter() {
        return new CalendarListPresenter(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so the @Subscribe handlers
        // receive events for the fragment's whole lifetime.
        MessageDispatcher.register(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled to the device's display density by ViewConfiguration.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base LoadingFragment places the returned view.
        View view = inflater.inflate(R.layout.calendar_fragment_calendar_list, null);
        // The label strings are loaded once here; addAgendaItem and refreshTodoList read them by
        // importance.
        priorityLabels = new String[]{"",
                getResources().getString(R.string.calendar_low_priority),
                getResources().getString(R.string.calendar_mid_priority),
                getResources().getString(R.string.calendar_high_priority)};

        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        dateText = (TextView) view.findViewById(R.id.tv_calendar_list_date);
        itemContainer = (LinearLayout) view.findViewById(R.id.ll_calendar_item_container);
        todoTitle = (TextView) view.findViewById(R.id.tv_calendar_list_todo_title);
        todoItemContainer = (LinearLayout) view.findViewById(R.id.ll_calendar_todo_item_container);
        topDivider = view.findViewById(R.id.divider1);
        bottomDivider = view.findViewById(R.id.divider2);
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setSelectToday(false);
        // Week start and lunar display are applied before first use and applied again when a
        // settings event arrives.
        applyWeekSettings();
        view.findViewById(R.id.tv_todo_finish).setOnClickListener(this);
        scrollChildView = view.findViewById(R.id.scroll_child_view);

        // Starts on today so that isToday, refreshTodoList and getFinishedOnSelectedDay have a day
        // before the user taps one.
        selectedDate = new com.prirarix.baselib.widget.calendarview.Calendar();
        selectedDate.setYear(Calendar.getInstance().get(Calendar.YEAR));
        selectedDate.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        selectedDate.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        return view;
    }

    @Override
    public void onDateSelected(com.prirarix.baselib.widget.calendarview.Calendar calendar, boolean isClick) {
        // Reports that no swipe is in progress before the lists are rebuilt.
        if (loadingListener != null) loadingListener.onLoadingChanged(false);
        this.selectedDate = calendar;
        // Publishes the chosen day to the other subscribers of MessageDispatcher.
        MessageDispatcher.getInstance().post(calendar);
        boolean isToday = isToday(calendar);
        int week = calendar.getWeek();
        // getWeek gives the index into the full weekday name array; the two leading spaces
        // separate the name from the date part.
        String weekString = "  " + context.getResources().getStringArray(
                com.prirarix.baselib.R.array.calendar_week_full_array)[week];
        String date;
        if (isToday) {
            date = getResources().getString(R.string.calendar_today_s_priorities);
        } else {
            // Only year, month and day are set, so the time of day comes from the current clock;
            // getDaysFromToday returning 1 means the day is tomorrow.
            Calendar calendar_ = Calendar.getInstance();
            calendar_.set(Calendar.YEAR, calendar.getYear());
            calendar_.set(Calendar.MONTH, calendar.getMonth() - 1);
            calendar_.set(Calendar.DATE, calendar.getDay());
            boolean isTomorrow = 1 == TimeUtils.getDaysFromToday((calendar_.getTimeInMillis()));
            if (isTomorrow) {
                date = getResources().getString(R.string.calendar_tomorrow) + "" + weekString;
            } else {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(Calendar.YEAR, calendar.getYear());
                calendar2.set(Calendar.MONTH, calendar.getMonth() - 1);
                calendar2.set(Calendar.DATE, calendar.getDay());
                // A return of 2 from getDaysFromToday selects the day-after-tomorrow label.
                boolean isThe_day_after_tomorrow = 2 == TimeUtils.getDaysFromToday((calendar2.getTimeInMillis()));
                if (isThe_day_after_tomorrow) {
                    date = getResources().getString(R.string.calendar_the_day_after_tomorrow) + "" + weekString;
                } else {
                    // English systems format through SimpleDateFormat in Locale.ENGLISH; other
                    // languages join the plain numbers.
                    if (LanguageManager.isEnglishSystem(context)){
                        Calendar calendar5 = Calendar.getInstance();
                        calendar5.set(Calendar.YEAR, calendar.getYear());
                        calendar5.set(Calendar.MONTH, calendar.getMonth() - 1);
                        calendar5.set(Calendar.DATE, calendar.getDay());
                        Date date1 = calendar5.getTime();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M,dd,yyyy", Locale.ENGLISH);
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("", Locale.ENGLISH);
                        String uniDate;
                        // isPastDate is true only when the chosen day is the same calendar day as
                        // now, and in that case simpleDateFormat2 is used instead of the M,dd,yyyy
                        // pattern.
                        if (isPastDate(calendar)) {
                            uniDate = simpleDateFormat2.format(date1);
                        }else {
                            uniDate = simpleDateFormat.format(date1);
                        }
                        date = uniDate + weekString;

                    }else {
                        // The numbers are joined with no separators; the year is left out when
                        // isPastDate reports the same day as now.
                        if (isPastDate(calendar)) {
                            date = calendar.getMonth() + "" + calendar.getDay() + "" + weekString;
                        } else {
                            date = calendar.getYear() + "" + calendar.getMonth() + "" + calendar.getDay() + "" + weekString;
                        }
                    }
                }
            }
        }
        dateText.setText(date);
        // Builds the yyyyMMdd key with zero padding, so year Y, month 3, day 12 becomes Y + "03" +
        // "12", which matches the keys mergeAgendas writes. A day with no entry gives null, and
        // showAgendas then shows the empty view.
        dayAgendas = agendasByDate.get(calendar.getYear() + ""
                + (calendar.getMonth() > 9 ? calendar.getMonth() + ""
                : "0" + calendar.getMonth() + "")
                + (calendar.getDay() > 9 ? calendar.getDay() + "" : "0" + calendar.getDay() + ""));
        // With no filter, or a filter lacking a list, the day's full list is shown; otherwise only
        // the agenda types in the filter list are shown.
        showAgendas((filter == null || filter.isNoFilter() || filter.getFilterList() == null) ? dayAgendas : filterAgendas(filter.getFilterList()));

        refreshTodoList();
    }

    /**
     * Compares year, 1-based month and day with the current clock and ignores the time of day.
     */
    private static boolean isToday(com.prirarix.baselib.widget.calendarview.Calendar calendar) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        return year == calendar.getYear() && month == calendar.getMonth() && day == calendar.getDay();
    }

    /**
     * Builds the chosen day with the current time of day and returns TimeUtils.isSameDay against
     * now, so it is true only for today's date.
     */
    private static boolean isPastDate(com.prirarix.baselib.widget.calendarview.Calendar calendar){
        Calendar calendar5 = Calendar.getInstance();
        calendar5.set(Calendar.YEAR, calendar.getYear());
        calendar5.set(Calendar.MONTH, calendar.getMonth() - 1);
        calendar5.set(Calendar.DATE, calendar.getDay());
        long selectDay = calendar5.getTimeInMillis();
        return TimeUtils.isSameDay(System.currentTimeMillis(),selectDay);
    }

    @Subscribe
    public void filterData(CalendarFilterBean bean) {
        filter = bean;
        if (bean == null || bean.isNoFilter() || bean.getFilterList() == null) {
            showAgendas(dayAgendas);
        } else {
            showAgendas(filterAgendas(bean.getFilterList()));
        }
    }

    /**
     * Keeps the selected day's agendas whose type is in filterList, in their current order; with
     * no day list it returns an empty list.
     */
    private List<AgendaBean> filterAgendas(List<Integer> filterList) {
        List<AgendaBean> filterResults = new ArrayList<>();
        if (dayAgendas == null) {
            return filterResults;
        }
        for (AgendaBean agenda : dayAgendas) {
            if (filterList.contains(agenda.getType())) {
                filterResults.add(agenda);
            }
        }
        return filterResults;
    }

    /**
     * Shows the agendas of the selected day, unfinished ones first.
     */
    private void showAgendas(List<AgendaBean> agendas) {
        // Clears the old rows first so repeated calls do not stack them.
        itemContainer.removeAllViews();
        if (agendas == null || agendas.size() == 0) {
            topDivider.setVisibility(View.GONE);
            // The empty view is inflated once and reused, and it is added back after each
            // removeAllViews.
            if (emptyView == null) {
                emptyView = LayoutInflater.from(activity).inflate(R.layout.calendar_empty_calendar, null);
            }
            itemContainer.addView(emptyView);
        } else {
            topDivider.setVisibility(View.VISIBLE);
            List<AgendaBean> unfinishedList = new ArrayList<>();
            List<AgendaBean> doneList = new ArrayList<>();
            // Splits by isFinish so that open items are drawn above finished ones.
            for (AgendaBean bean : agendas) {
                if (bean.isFinish()) {
                    doneList.add(bean);
                } else {
                    unfinishedList.add(bean);
                }
            }
            // Rewrites the caller's list in place as unfinished items followed by finished ones,
            // so a list passed in from dayAgendas is itself reordered.
            agendas.clear();
            agendas.addAll(unfinishedList);
            // Each group is sorted with AgendaBean's natural ordering before its rows are added.
            Collections.sort(unfinishedList);
            agendas.addAll(doneList);
            Collections.sort(doneList);
            for (AgendaBean agenda : unfinishedList) {
                addAgendaItem(agenda);
            }
            for (AgendaBean agenda : doneList) {
                addAgendaItem(agenda);
            }
        }
    }

    /**
     * Inflates one agenda row and fills in time text, title with priority label, location, source
     * label or checkbox, and delete action, then appends it to itemContainer.
     */
    private void addAgendaItem(final AgendaBean agenda) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Recomputes the same density-scaled slop that onCreate stored.
        touchSlop = configuration.getScaledTouchSlop();
        boolean isFinish = agenda.isFinish();
        View view = LayoutInflater.from(context).inflate(R.layout.calendar_item_calendar_list, null);

        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.sml_calendar_list_item);
        // Each row gets its own listener bound to its own SwipeMenuLayout.
        swipeMenuLayout.setOnTouchListener(new SwipeTouchListener(swipeMenuLayout));


        TextView timeText = (TextView) view.findViewById(R.id.tv_end_time);
        // An agenda with an end time whose end falls on a later day than its start is shown as a
        // start-end range.
        if (agenda.getEndTime() != 0 && TimeUtils.compareDays(agenda.getStartTime(), agenda.getEndTime()) > 0) { // spans more than one day
            long startTime = agenda.getStartTime();
            long endTime = agenda.getEndTime();
            long nowTime = System.currentTimeMillis();
            String startFormatStr = agenda.isFullDay() ? "" : "";
            String endFormatStr = agenda.isFullDay() ? "" : "";
            // Each end is formatted with startFormatStr when it falls on today and with
            // endFormatStr otherwise; both patterns are picked by isFullDay.
            String startDate = TimeUtils.formatTime(startTime, TimeUtils.isSameDay(startTime, nowTime) ? startFormatStr : endFormatStr);
            String endDate = TimeUtils.formatTime(agenda.getEndTime(), TimeUtils.isSameDay(nowTime, endTime) ? startFormatStr : endFormatStr);
            timeText.setText(startDate + "-" + endDate);
        } else if (agenda.isFullDay()) {
            timeText.setText(R.string.calendar_all_day);
        } else {
            // Same-day agendas show start-end; with an end time of 0 only the start is known, and
            // the calendar_start_from text is shown instead.
            String startDate = TimeUtils.formatTime(agenda.getStartTime(), "");
            String allDay = getResources().getString(R.string.calendar_start_from, startDate);
            timeText.setText(agenda.getEndTime() != 0 ? startDate + "-" + TimeUtils.formatTime(agenda.getEndTime(), "") : allDay);
        }

        TextView titleText = (TextView) view.findViewById(R.id.tv_agenda_item_title);
        // Finished agendas get grey title text and open ones dark text.
        titleText.setTextColor(isFinish ? Color.parseColor("#9B9B9B") : Color.parseColor("#333333"));
        // Importance 0 gets the plain title; any other value is used as an index into
        // priorityLabels, so it has to stay within 1 to 3.
        if (agenda.getImportance() == 0) {
            titleText.setText(getDisplayTitle(agenda));
        } else {
            String priorityText = priorityLabels[agenda.getImportance()];
            String title = getDisplayTitle(agenda);
            // The label is appended after the title and the span covers only the label, so a
            // 10-character title with a 3-character label gets a span from 10 to 13.
            String total = title + priorityText;
            SpannableString spannableString = new SpannableString(total);
            int start = title.length();
            int end = start + priorityText.length();
            int bgColor = Color.parseColor(ImportanceColors.getBackgroundColor(agenda.getImportance()));
            int textColor = Color.parseColor(ImportanceColors.getTextColor(agenda.getImportance()));
            spannableString.setSpan(new ImportanceLabelSpan(context, bgColor, textColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleText.setText(spannableString);
        }

        String location = agenda.getLocation();
        if (TextUtils.isEmpty(location)) {
            // INVISIBLE rather than GONE keeps the row height the same whether or not a location
            // exists.
            view.findViewById(R.id.tv_agenda_item_location).setVisibility(View.INVISIBLE);
        } else {
            TextView locationText = (TextView) view.findViewById(R.id.tv_agenda_item_location);
            locationText.setText(location);
        }
        View cakeIcon = view.findViewById(R.id.iv_agenda_list_cake);
        TextView fromText = (TextView) view.findViewById(R.id.tv_agenda_list_from);
        CheckBox finishView = (CheckBox) view.findViewById(R.id.cb_agenda_list_finish);

        View deleteBtn = view.findViewById(R.id.delete_item);

        // Type 1 rows are the only agenda rows with a finish checkbox and a working delete button.
        if (agenda.getType() == 1) {
            // Uses the end time when there is one and the start time otherwise.
            long checkTime = agenda.getEndTime() == 0 ? agenda.getStartTime() : agenda.getEndTime();
            // Agendas in state 1 are never colored as overdue.
            if (agenda.getState() != 1) {
                // mark unfinished agendas whose day has already passed
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(checkTime);
                Calendar calendar2 = Calendar.getInstance();
                // Overdue means an earlier year, or the same year with an earlier day of the year;
                // a day of the year of 40 checked against 41 today is overdue.
                if (calendar1.get(Calendar.YEAR) < calendar2.get(Calendar.YEAR) ||
                        calendar1.get(Calendar.YEAR) <= calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) < calendar2.get(Calendar.DAY_OF_YEAR)) {
                    timeText.setTextColor(activity.getResources().getColor(R.color.calendar_text_color_agenda_item_timeout));
                }
            }
            fromText.setVisibility(View.GONE);
            cakeIcon.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            finishView.setChecked(isFinish);
            finishView.setOnClickListener(new FinishCheckListener(activity, agenda));
            // The checkbox carries the row view and the row carries its agenda, so a handler given
            // the row can read the AgendaBean back, as onTodoFinish does.
            finishView.setTag(view);
            view.setTag(agenda);
            deleteBtn.setEnabled(true);
            deleteBtn.setBackgroundColor(0xFFFF4B41);
            deleteBtn.setOnClickListener(new DeleteClickListener(activity, agenda));
        } else {
            // Other types keep the swipe menu, but the delete button is greyed, disabled and given
            // a listener that does nothing.
            deleteBtn.setEnabled(false);
            deleteBtn.setBackgroundColor(0xFFDCDCDC);
            deleteBtn.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onContinuousClick(View v) { }
            });
            finishView.setVisibility(View.GONE);
            cakeIcon.setVisibility(View.GONE);
            // Type 0 shows the system agenda label, type 2 its own source text, and type 3 the
            // cake icon with no source text; any other type shows blank source text.
            switch (agenda.getType()) {
                case 0: {
                    fromText.setVisibility(View.VISIBLE);
                    fromText.setText(getResources().getString(R.string.calendar_system_agenda));
                    break;
                }
                case 2: {
                    fromText.setVisibility(View.VISIBLE);
                    fromText.setText(agenda.getSourceFrom());
                    break;
                }
                case 3: {
                    fromText.setVisibility(View.GONE);
                    cakeIcon.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    fromText.setVisibility(View.VISIBLE);
                    fromText.setText("");
                }
            }
        }

        View itemAgenda = view.findViewById(R.id.ll_item_agenda);
        // Tapping the row body is handled by AgendaItemClickListener, which is also given the
        // calendar widget.
        itemAgenda.setOnClickListener(new AgendaItemClickListener(activity, agenda, calendarView));
        itemContainer.addView(view);
    }

    /**
     * Rebuilds the to-do section for the selected day.
     */
    public final void refreshTodoList() {
        List<AgendaBean> todoList = new ArrayList<>();
        if (agendaList != null && agendaList.size() != 0) {
            List<AgendaBean> todoAgendas = new ArrayList<>();
            List<AgendaBean> todoExpires = new ArrayList<>();
            List<AgendaBean> todoFinishes = new ArrayList<>();
            for (AgendaBean agenda : agendaList) {
                if (agenda.getType() == 2) {
                    todoExpires.add(agenda);
                } else if (agenda.getState() == 1) {
                    todoFinishes.add(agenda);
                } else {
                    todoAgendas.add(agenda);
                }
            }
            Collections.sort(todoFinishes);
            Collections.sort(todoAgendas);
            // open to-dos are only listed for today
            if (isToday(selectedDate)) {
                todoList.addAll(todoAgendas);
                todoList.addAll(todoExpires);
            }
            // Finished items are kept only if their finish time falls within the selected day.
            List<AgendaBean> todoFinishesOnSelectedDay = getFinishedOnSelectedDay(todoFinishes);
            todoList.addAll(todoFinishesOnSelectedDay);
        }
        // Hides title, container and divider together; the old rows stay in the hidden container
        // until the next non-empty rebuild.
        if (todoList.size() == 0) {
            todoTitle.setVisibility(View.GONE);
            todoItemContainer.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        } else {
            todoTitle.setVisibility(View.VISIBLE);
            todoItemContainer.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            todoItemContainer.removeAllViews();
            for (AgendaBean todo : todoList) {
                boolean isFinished = todo.getState() == 1;
                View view = LayoutInflater.from(context).inflate(R.layout.calendar_item_to_do_list, null);

                SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.sml_calendar_list_item);
                swipeMenuLayout.setOnTouchListener(new SwipeTouchListener(swipeMenuLayout));

                View viewTips = view.findViewById(R.id.view_tips);
                // Recolors the marker shape; the layout's background must be a GradientDrawable or
                // this cast throws.
                GradientDrawable bgTipsDrawable = (GradientDrawable) viewTips.getBackground();
                bgTipsDrawable.setColor(Color.parseColor("#55C494"));

                TextView titleView = (TextView) view.findViewById(R.id.tv_todo_list_title);
                titleView.setTextColor(isFinished ? Color.parseColor("#9B9B9B") : Color.parseColor("#333333"));

                // Same title and priority-label span logic as in addAgendaItem, with the same 1 to
                // 3 range for importance.
                if (todo.getImportance() == 0) {
                    titleView.setText(getDisplayTitle(todo));
                } else {
                    String priorityText = priorityLabels[todo.getImportance()];
                    String title = getDisplayTitle(todo);
                    String total = title + priorityText;
                    SpannableString spannableString = new SpannableString(total);
                    int start = title.length();
                    int end = start + priorityText.length();
                    int bgColor = Color.parseColor(ImportanceColors.getBackgroundColor(todo.getImportance()));
                    int textColor = Color.parseColor(ImportanceColors.getTextColor(todo.getImportance()));
                    spannableString.setSpan(new ImportanceLabelSpan(context, bgColor, textColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleView.setText(spannableString);
                }

                ImageView iconView = (ImageView) view.findViewById(R.id.iv_todo_list_arrow);

                CheckBox finishView = (CheckBox) view.findViewById(R.id.cb_todo_list);
                View deleteView = view.findViewById(R.id.tv_todo_delete_item);
                // Type 2 rows show an arrow instead of a checkbox, and their delete button is
                // disabled with no listener attached.
                if (todo.getType() == 2) {
                    iconView.setVisibility(View.VISIBLE);
                    finishView.setVisibility(View.INVISIBLE);
                    deleteView.setBackgroundColor(0xFFDCDCDC);
                    deleteView.setEnabled(false);
                } else {
                    iconView.setVisibility(View.GONE);
                    finishView.setChecked(isFinished);
                    finishView.setVisibility(View.VISIBLE);
                    finishView.setTag(view);
                    finishView.setOnClickListener(new FinishCheckListener(context, todo));
                    deleteView.setEnabled(true);
                    deleteView.setBackgroundColor(0xFFFF4B41);
                    deleteView.setOnClickListener(new DeleteClickListener(activity, todo));
                }
                View todoTitleLayout = view.findViewById(R.id.rl_todo_item);
                todoTitleLayout.setOnClickListener(new TodoItemClickListener(todo, calendarView));
                // The row's tag is the AgendaBean that onTodoFinish reads back.
                view.setTag(todo);
                todoItemContainer.addView(view);
            }
        }
    }

    /**
     * Titles longer than 24 characters are cut to their first 24, so a 30-character title loses
     * its last 6; shorter titles get two tabs appended before any priority label. The title must
     * not be null.
     */
    private static String getDisplayTitle(AgendaBean agenda1) {
        String title = agenda1.getTitle();
        return title.length() > 24 ? title.substring(0, 24) + "" : title + "\t\t";
    }

    @Subscribe
    public void onTodoFinish(View todoView) {
        AgendaBean finisAgenda = (AgendaBean) todoView.getTag();
        if (finisAgenda.getAgendaType() == 0) {
            refreshData("");
        } else {
            refreshTodoList();
        }
    }

    @Override
    public void onMonthChange(final int year, final int month) {
        // Refreshes the widget's stored current date when it no longer matches the device clock.
        if (isNotToday()) {
            calendarView.updateCurrentDate();
        }
        // Both maps are cleared before the load, so rows from the old month cannot mix with the
        // new one.
        agendasByDate.clear();
        loadedAgendas.clear();
        ((CalendarListPresenter) presenter).loadAgendas(year, month);

        // system calendar agendas are only read when the user allowed it
        if (PrefsHelper.getBoolean(context, "sp_key_allow_read_system_agenda")) {
            // The asynchronous system-calendar load starts only from onGranted; if permission is
            // refused, only the presenter's own load runs.
            activity.requestPermission(new String[]{
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR},
                    new PermissionActivity.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            ((CalendarListPresenter) presenter).getAsyncCalendarAgendas(year, month);
                        }
                    });
        }
        // Stored after the load request; refreshData and refreshDataAndScroll reload this month.
        currentYear = year;
        currentMonth = month;
    }

    /**
     * True when the widget's current year, month and day differ from the device clock.
     */
    private boolean isNotToday() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        return !(year == calendarView.getCurYear() && month == calendarView.getCurMonth() && day == calendarView.getCurDay());
    }

    /**
     * Copies the cached day map into agendasByDate, then appends each loaded agenda to the list
     * under its start day's yyyyMMdd key, creating that list on first use. An agenda that spans
     * several days is filed only under its start day.
     */
    public final void mergeAgendas() {
        agendasByDate.putAll(cachedAgendasByDate);

        // group the loaded agendas by the day they start on
        for (AgendaBean agenda : loadedAgendas) {
            String key = TimeUtils.formatTime(agenda.getStartTime(), "yyyyMMdd");
            List<AgendaBean> agendaList = agendasByDate.get(key);
            if (agendaList == null) {
                agendaList = new ArrayList<>();
                agendasByDate.put(key, agendaList);
            }
            agendaList.add(agenda);
        }
    }

    /**
     * Marks the days that have agendas on the calendar view.
     */
    public final void updateSchemeDates() {
        List<com.prirarix.baselib.widget.calendarview.Calendar> schemes = new ArrayList<>();
        for (Map.Entry<String, List<AgendaBean>> entry : agendasByDate.entrySet()) {
            // Keys are parsed with the same pattern mergeAgendas and onDateSelected use to build
            // them.
            Date agendaDate = TimeUtils.parseDate(entry.getKey(), "yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(agendaDate);
            com.prirarix.baselib.widget.calendarview.Calendar scheme = new com.prirarix.baselib.widget.calendarview.Calendar();
            scheme.setYear(calendar.get(Calendar.YEAR));
            scheme.setMonth(calendar.get(Calendar.MONTH) + 1);
            scheme.setDay(calendar.get(Calendar.DATE));
            schemes.add(scheme);
        }

        calendarView.setSchemeDate(schemes);

        // A pending scroll from refreshDataAndScroll wins over reselecting the day and is cleared
        // after use, so it runs once.
        if (pendingScrollCalendar != null) {
            int year = pendingScrollCalendar.get(Calendar.YEAR);
            int month = pendingScrollCalendar.get(Calendar.MONTH) + 1;
            int day = pendingScrollCalendar.get(Calendar.DATE);
            calendarView.scrollToCalendar(year, month, day);
            pendingScrollCalendar = null;
        } else {
            onDateSelected(selectedDate, true);
        }
    }

    @Subscribe
    public void onLoadFinishTodoDone(List<AgendaBean> todoList) {
        this.todoList = todoList;
        refreshTodoList();
    }

    /**
     * Keeps the items whose finish time, in seconds, lies within the selected day of the month
     * recorded by onMonthChange.
     */
    private List<AgendaBean> getFinishedOnSelectedDay(List<AgendaBean> doneList) {
        List<AgendaBean> result = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        // Midnight of that day, with milliseconds zeroed so the window starts exactly on the
        // second.
        start.set(currentYear, currentMonth - 1, selectedDate.getDay(), 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        // finish times are in seconds
        long startTimeStamp = start.getTimeInMillis() / 1000;
        // Spans 86400 seconds, so a day starting at S accepts finish times from S through S +
        // 86399.
        long endTimeStamp = startTimeStamp + 24 * 60 * 60;
        for (AgendaBean todo : doneList) {
            if (todo.getFinishTime() >= startTimeStamp && todo.getFinishTime() < endTimeStamp) {
                result.add(todo);
            }
        }
        return result;
    }

    @Subscribe
    public void refreshData(String type) {
        LogUtil.logDebug(TAG3, "refresh data !");
        if (loadingListener != null) loadingListener.onLoadingChanged(false);
        agendasByDate.clear();
        ((CalendarListPresenter) presenter).loadAgendas(currentYear, currentMonth);
    }

    /**
     * Reloads the month if the agenda's day is in the selected month, otherwise scrolls to that day.
     * @param agenda
     */
    @Subscribe
    public void refreshDataAndScroll(AgendaBean agenda) {
        // A start time of 0 is treated as now.
        long startTime = agenda.getStartTime() == 0 ? System.currentTimeMillis() : agenda.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // When the agenda's day is in the selected month, the month is reloaded and the scroll
        // waits for updateSchemeDates; otherwise the widget scrolls straight to that day.
        if (selectedDate.getYear() == year && selectedDate.getMonth() == month) {
            agendasByDate.clear();
            ((CalendarListPresenter) presenter).loadAgendas(currentYear, currentMonth);
            pendingScrollCalendar = calendar;
        } else {
            calendarView.scrollToCalendar(year, month, day);
        }
    }

    @Subscribe
    public void scrollTo(Calendar calendar) {
        if (isNotToday()) calendarView.updateCurrentDate();
        calendarView.scrollToCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_todo_finish) {
            ARouter.getInstance().build("/app/calendar/todoList").navigation();
        }
    }

    @Subscribe
    public void getSettingEvent(CalendarSettingActivity activity) {
        applyWeekSettings();
    }

    /**
     * Both settings are read from PrefsHelper on each call, so it reflects the latest saved
     * values.
     */
    private void applyWeekSettings() {
        if (PrefsHelper.getBoolean(activity, "sp_key_week_begin_with_sunday")) {
            calendarView.setWeekStarWithSun();
        } else {
            calendarView.setWeekStarWithMon();
        }
        boolean showLocalCalendar = PrefsHelper.getBoolean(activity, "sp_key_show_chinese_calendar");
        calendarView.showLunar(showLocalCalendar);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so no event arrives at a destroyed fragment.
        MessageDispatcher.unregister(this);
        super.onDestroy();
    }

    /**
     * Told about swipe state changes, and told false when a day is selected or the data is
     * refreshed.
     */
    public interface RefreshListener {
        void onLoadingChanged(boolean isSliding);
    }

    /**
     * Measures the horizontal travel of each touch on a row's swipe menu.
     */
    public final class SwipeTouchListener implements View.OnTouchListener {
        private float downX;
        private float upX;
        private SwipeMenuLayout swipeLayout;

        public SwipeTouchListener(SwipeMenuLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getRawX();
                    // With a touchSlop of 16, a travel of 10 pixels counts as a tap and nothing is
                    // reported.
                    if (Math.abs(upX - downX) < touchSlop) { // a tap, not a swipe
                        break;
                    }
                    hostView.getHandler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            loadingListener.onLoadingChanged(swipeLayout.b);
                        }
                    }, 350);
                    break;
            }
            // Returns false so the event still reaches SwipeMenuLayout's own touch handling.
            return false;
        }
    }

    /**
     * Static nested class that keeps only the context and the agenda it was built with, not the
     * fragment.
     */
    private static final class DeleteClickListener implements View.OnClickListener {
        private Context context;
        private AgendaBean agenda;

        public DeleteClickListener(Context context, AgendaBean agenda) {
            this.context = context;
            this.agenda = agenda;
        }

        @Override
        public final void onClick(View v) {
            // An agendaType of 1, or an agenda with no repeats, is deleted whole; any other agenda
            // has only this single occurrence removed through delOnce.
            if (agenda.getAgendaType() == 1 || agenda.getRepeats() == 0) {
                CalendarDataManager.getInstance(context).delAgenda(agenda, new BaseHttpCallback<BaseDataObject>() {
                    @Override
                    public final void afterReq(BaseDataObject baseDataObject) {
                        // A null response counts as failure and shows a toast; any other response
                        // posts the String event that refreshData receives.
                        if (baseDataObject == null) {
                            CustomToast.showText("");
                        } else {
                            MessageDispatcher.getInstance().post("refresh");
                        }
                    }
                });
            } else {
                CalendarDataManager.getInstance(context).delOnce(agenda, new BaseHttpCallback<Integer>() {
                    @Override
                    public final void afterReq(Integer integer) {
                        if (integer == null) {
                            CustomToast.showText("");
                        } else {
                            MessageDispatcher.getInstance().post("refresh");
                        }
                    }
                });
            }
        }
    }
}
