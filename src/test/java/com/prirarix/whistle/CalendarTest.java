/*
 * Drives the calendar tab end to end under Robolectric: each test starts from a reset StubServer
 * and logs in through StartTest, then works the screens through Phone and checks both what is
 * shown and what CalendarDataManager has stored. forgetProcess runs before and after every test
 * and in the middle of one, so singletons cached in static fields never carry over between tests.
 * tapDay and shownMonth turn a date into a touch on the month grid being shown. The last test
 * calls TimeNormalizer directly, with no screen involved.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnemex.nlp.TimeNormalizer;
import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.baselib.widget.calendarview.MonthView;
import com.prirarix.calendar.asr.SpeechRecognizer;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.model.CalendarTypeManager;
import com.prirarix.calendar.view.CalendarToDoListActivity;
import com.prirarix.calendar.view.CreateAgendaActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.StubServer;

/**
 * The calendar tab: agendas and to-dos kept in the app's database, created by typing, by voice or
 * from a photographed notice, with calendar types of the user's own.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Title field of the agenda form; text typed here is also read for times, places and repeat
     * rules.
     */
    private static final int TITLE = com.prirarix.calendar.R.id.et_agenda_title;

    @Before
    public void seed() throws Exception {
        // Resets the server's records so every test starts from the same seed data.
        StubServer.start().reset();
        // Clears the singletons a previous test in the same JVM may have left behind.
        forgetProcess();
    }

    @After
    public void leave() throws Exception {
        // Closes the database helper again so the next test opens it from scratch.
        forgetProcess();
    }

    /** Drops what the app keeps in memory (a new process starts without it); stored data stays. */
    private static void forgetProcess() throws Exception {
        // Reads the private static singleton by reflection; the store has no public way to drop
        // its instance.
        Field store = CalendarDataManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        // The helper can only be closed while the instance still exists, so this is checked before
        // the field is nulled.
        if (store.get(null) != null) {
            Field helper = CalendarDataManager.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(store.get(null))).close();
        }
        // With the field set to null, the next getInstance call builds a new store that reads the
        // database again.
        store.set(null, null);
        clear(CalendarTypeManager.class, "instance");
        // A new default EventBus drops subscribers registered by activities of earlier tests.
        clear(EventBus.class, "defaultInstance");
    }

    /**
     * Nulls a private static field on the given class; the field must exist, otherwise
     * getDeclaredField throws.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static Phone calendarTab() throws Exception {
        return StartTest.loggedIn("t001", "123456").tap("日程");
    }

    private static Calendar daysFromNow(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /**
     * Calendar.MONTH counts from zero, so 1 is added; for a day in March this asks for month 3.
     */
    private static List<AgendaBean> stored(Calendar month) {
        return CalendarDataManager.getInstance(RuntimeEnvironment.getApplication())
                .getMonthAgendas(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
    }

    @Test
    public void anAgendaTypedAsTextIsTimedShownOnItsDayAndKept() throws Exception {
        // Opens the agenda form from the calendar title bar.
        Phone phone = calendarTab().tap(R.id.calendar_title_create);
        // Typing the sentence alone should fill the start date and time, with no picker touched.
        phone.type(TITLE, "明天下午3点开会");
        Calendar tomorrow = daysFromNow(1);
        // Builds the date label the form shows; for the 5th of March this is 3月5日. The month is
        // shifted by one because it is zero-based.
        String day = (tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DAY_OF_MONTH) + "日";
        assertTrue(text(phone, com.prirarix.calendar.R.id.tv_agenda_date_start).startsWith(day));
        // Three in the afternoon is shown in 24-hour form.
        assertEquals("15:00", text(phone, com.prirarix.calendar.R.id.et_agenda_start_time));

        phone.tap("确定");
        assertTrue(phone.current() instanceof MainActivity);
        tapDay(phone, tomorrow);
        // The saved agenda appears in the list under the tapped day.
        assertTrue(phone.texts().contains("明天下午3点开会"));

        // Simulates a new process: the in-memory store is dropped and the activity is started
        // again, so the agenda can only come from the database.
        forgetProcess();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        phone.settle().tap("日程");
        tapDay(phone, tomorrow);
        assertTrue(phone.texts().contains("明天下午3点开会"));
    }

    @Test
    public void aToDoMarkedDoneLeavesTheOpenList() throws Exception {
        Phone phone = calendarTab().tap(R.id.calendar_title_create);
        phone.type(TITLE, "交实验报告").tap("确定");
        assertTrue(phone.texts().contains("交实验报告"));

        // Checking the box marks the to-do as done.
        phone.tap(com.prirarix.calendar.R.id.cb_todo_list);
        CalendarDataManager store = CalendarDataManager.getInstance(RuntimeEnvironment.getApplication());
        // After the check, getTodoList(0) returns nothing, so the done item is not in that list.
        assertTrue(store.getTodoList(0).isEmpty());
        assertTrue(((CheckBox) phone.current().findViewById(com.prirarix.calendar.R.id.cb_todo_list)).isChecked());

        phone.tap("查看已完成待办");
        assertTrue(phone.current() instanceof CalendarToDoListActivity);
        assertTrue(phone.texts().contains("交实验报告"));
    }

    @Test
    public void aCalendarTypeOfTheUsersOwnIsAddedUsedWithImportanceAndReminderAndFiltered() throws Exception {
        // Opens the filter panel, then calendar settings, then the type settings.
        Phone phone = calendarTab().tap(R.id.calendar_title_filter).tap("日历设置").tap("日程类型设置");
        phone.tap("自定义日历").type(com.prirarix.calendar.R.id.item_name_edit, "社团");
        ViewGroup colors = phone.current().findViewById(com.prirarix.calendar.R.id.color_container);
        // Picks the first colour that is not already checked, so the new type gets a colour of its
        // own.
        for (int i = 0; i < colors.getChildCount(); i++) {
            CheckBox color = colors.getChildAt(i).findViewById(com.prirarix.calendar.R.id.check_box);
            if (!color.isChecked()) {
                color.performClick();
                break;
            }
        }
        phone.tap("保存");
        assertTrue(phone.texts().contains("社团"));

        // Two backs leave the settings and return to the calendar tab.
        phone.back().back().tap(R.id.calendar_title_create);
        phone.type(TITLE, "后天上午9点社团活动").tap("更多选项").tap(com.prirarix.calendar.R.id.rl_agenda_type);
        phone.tap("社团");
        assertTrue(phone.current() instanceof CreateAgendaActivity);
        assertTrue(phone.texts().contains("社团"));
        phone.tap(com.prirarix.calendar.R.id.calendar_rb_importance_high);
        phone.tap(com.prirarix.calendar.R.id.rl_agenda_remind).tap("提前1天");
        assertTrue(phone.texts().contains("提前1天"));
        phone.tap("确定");
        Calendar dayAfter = daysFromNow(2);
        AgendaBean saved = stored(dayAfter).get(0);
        // These are the values stored for the custom type, high importance and one-day-ahead
        // reminder, as the store encodes them.
        assertEquals(4, saved.getType());
        assertEquals(3, saved.getImportance());
        assertEquals(7, saved.getRemind());

        tapDay(phone, dayAfter);
        // The list row joins title and priority label with two tab characters.
        assertTrue(phone.texts().contains("后天上午9点社团活动\t\t高优先级"));
        // Choosing the new type in the filter panel must hide its agenda from the day list.
        phone.tap(R.id.calendar_title_filter).tap("社团");
        assertFalse(phone.texts().contains("后天上午9点社团活动\t\t高优先级"));
    }

    @Test
    public void theWeekStartsOnTheDayChosenInTheSettings() throws Exception {
        Phone phone = calendarTab();
        // Indexed by the Calendar weekday constants; entry 0 of this array is empty.
        String[] names = new java.text.DateFormatSymbols().getShortWeekdays();
        // By default the week bar starts on Monday.
        assertEquals(names[Calendar.MONDAY], weekBar(phone).getText().toString());
        // Choosing Sunday in the calendar settings and going back should redraw the bar.
        phone.tap(R.id.calendar_title_filter).tap("日历设置").tap("星期日").back();
        assertTrue(phone.current() instanceof MainActivity);
        assertEquals(names[Calendar.SUNDAY], weekBar(phone).getText().toString());
    }

    /**
     * The first child of the calendar view's first child is read as the leftmost weekday label of
     * the week bar.
     */
    private static TextView weekBar(Phone phone) {
        ViewGroup calendarView = phone.current().findViewById(com.prirarix.calendar.R.id.calendarView);
        return (TextView) ((ViewGroup) calendarView.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aSpokenAgendaIsSavedOnItsDay() throws Exception {
        Phone phone = calendarTab().tap(R.id.calendar_title_create).tap("语音");
        // The recognised text is queued before the button is pressed, so it is there when
        // recognition finishes.
        SpeechRecognizer.offerText("后天下午4点在图书馆开会");
        View button = phone.current().findViewById(com.prirarix.calendar.R.id.btn_voice_input);
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and are 800 ms apart, like a press and hold; (5,5) lies
        // inside the button.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // settle lets the press take effect before the release is sent.
        phone.settle();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 5, 5, 0));
        phone.settle();

        assertTrue(phone.current() instanceof MainActivity);
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.contains("后天下午4点在图书馆开会"));
        // The place named in the speech shows up as its own text.
        assertTrue(texts.contains("图书馆"));
    }

    @Test
    public void aPhotographedNoticeFillsTheFormInPlace() throws Exception {
        Phone phone = calendarTab().tap(R.id.calendar_title_create).tap("图片");
        // Fills the first text field with a notice of three lines, then taps the photo button.
        phone.typeInto(0, "期末考试动员会\n时间：明天上午10点\n地点：大礼堂").tap("拍照");
        assertTrue(phone.current() instanceof CreateAgendaActivity);
        // The first line of the notice becomes the title.
        assertEquals("期末考试动员会", text(phone, TITLE));
        assertTrue(phone.texts().contains("大礼堂"));
        assertTrue(phone.texts().contains("10:00"));

        phone.tap("确定");
        assertTrue(phone.current() instanceof MainActivity);
        Calendar tomorrow = daysFromNow(1);
        // The agenda is looked up in the stored month of tomorrow; taking index 0 relies on it
        // being the only one there.
        AgendaBean saved = stored(tomorrow).get(0);
        assertEquals("大礼堂", saved.getLocation());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(saved.getStartTime());
        // Day of year and hour are checked rather than exact milliseconds.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void savingIsRefusedWithoutATitleOrWithTheEndBeforeTheStart() throws Exception {
        Phone phone = calendarTab().tap(R.id.calendar_title_create);
        // The window's root view is searched, so the confirm button is found wherever it sits in
        // the layout.
        View save = phone.current().findViewById(android.R.id.content).getRootView();
        // A title made only of spaces counts as empty.
        phone.type(TITLE, "   ");
        assertFalse(find(save, "确定").isEnabled());
        // An end time before the start time also disables saving.
        phone.type(TITLE, "明天下午5点到3点答辩");
        assertFalse(find(save, "确定").isEnabled());
        phone.type(TITLE, "明天下午3点到5点答辩");
        assertTrue(find(save, "确定").isEnabled());
        // Nothing was confirmed, so nothing is stored for tomorrow.
        assertTrue(stored(daysFromNow(1)).isEmpty());
    }

    @Test
    public void aDailyAgendaRepeatsAndOneDayOfItCanBeDeleted() throws Exception {
        Phone phone = calendarTab().tap(R.id.calendar_title_create);
        // Opens the repeat option, which sits under more options.
        phone.type(TITLE, "明天早上7点跑步").tap("更多选项").tap(com.prirarix.calendar.R.id.rl_agenda_repeat);
        phone.tap("每天").tap("确定");
        Calendar first = daysFromNow(1);
        Calendar second = daysFromNow(2);
        // The daily rule must put the agenda on the day after its first day as well.
        tapDay(phone, second);
        assertTrue(phone.texts().contains("明天早上7点跑步"));

        // Deletes only the occurrence on the tapped day.
        phone.tap("明天早上7点跑步").tap("删除日程").tap("仅删除此日程");
        assertTrue(phone.current() instanceof MainActivity);
        List<Integer> days = new ArrayList<>();
        // Each day is looked up by its own month because the three days may fall in different
        // months; each day of year is collected only once.
        for (Calendar month : new Calendar[]{first, second, daysFromNow(3)}) {
            for (AgendaBean occurrence : stored(month)) {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(occurrence.getStartTime());
                if (!days.contains(start.get(Calendar.DAY_OF_YEAR))) {
                    days.add(start.get(Calendar.DAY_OF_YEAR));
                }
            }
        }
        assertTrue(days.contains(first.get(Calendar.DAY_OF_YEAR)));
        // The deleted day is gone, while the days on either side remain.
        assertFalse(days.contains(second.get(Calendar.DAY_OF_YEAR)));
        assertTrue(days.contains(daysFromNow(3).get(Calendar.DAY_OF_YEAR)));
    }

    @Test
    public void timesAreReadFromChineseText() {
        TimeNormalizer normalizer = TimeNormalizer.getInstance();
        Calendar tomorrow = daysFromNow(1);
        com.pelnemex.nlp.ParsedTime[] range = normalizer.parse("明天下午3点到5点开会");
        // A range of times in one sentence gives two results, start and end.
        assertEquals(2, range.length);
        assertEquals(at(tomorrow, 15, 0), range[0].time.getTime());
        assertEquals(at(tomorrow, 17, 0), range[1].time.getTime());
        assertFalse(range[0].fullDay);

        com.pelnemex.nlp.ParsedTime[] day = normalizer.parse("后天交作业");
        assertEquals(1, day.length);
        // A day without a time is set to midnight and flagged as a whole day.
        assertEquals(at(daysFromNow(2), 0, 0), day[0].time.getTime());
        assertTrue(day[0].fullDay);

        // Evening plus half past eight reads as 20:30.
        assertEquals(at(tomorrow, 20, 30), normalizer.parse("明晚八点半看电影")[0].time.getTime());
        // Text with no time in it gives an empty array, not null.
        assertEquals(0, normalizer.parse("交作业").length);
    }

    private static String text(Phone phone, int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    private static long at(Calendar day, int hour, int minute) {
        // Works on a clone so the caller's Calendar is left unchanged; seconds and milliseconds
        // are zeroed to match whole-minute parse results.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * argument, or null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a day in the month grid shown (the month of the selected day), where the grid draws it. */
    static void tapDay(Phone phone, Calendar day) {
        // Searches from the decor view so views outside the content area are included.
        View root = phone.current().getWindow().getDecorView();
        CalendarView calendarView = root.findViewById(com.prirarix.calendar.R.id.calendarView);
        MonthView grid = shownMonth(root);
        Calendar cell = Calendar.getInstance();
        cell.clear();
        // Starts at the 1st of the selected month; getMonth counts from 1, so 1 is subtracted for
        // Calendar.
        cell.set(calendarView.getSelectedCalendar().getYear(), calendarView.getSelectedCalendar().getMonth() - 1, 1);
        // the grid starts with the Monday of the week of the 1st (the default first weekday)
        cell.add(Calendar.DAY_OF_MONTH, -((cell.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7));
        int index = 0;
        // Counts cells from the grid's first cell up to the requested day; that day must lie on
        // the grid being shown.
        while (cell.get(Calendar.YEAR) != day.get(Calendar.YEAR) || cell.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
            cell.add(Calendar.DAY_OF_MONTH, 1);
            index++;
        }
        // The grid is 7 columns by 6 rows and the touch lands in the centre of the cell. For index
        // 9: column 2 and row 1, so x = 2.5·width/7 and y = 1.5·height/6.
        float x = (index % 7 + 0.5f) * grid.getWidth() / 7;
        float y = (index / 7 + 0.5f) * grid.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        // A tap made of a down and an up 50 ms apart at the same point.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.settle();
    }

    private static MonthView shownMonth(View view) {
        // A pager can hold neighbouring months; the page whose left edge equals its parent's
        // scroll offset is the one on screen.
        if (view instanceof MonthView && view.getLeft() == ((View) view.getParent()).getScrollX()) {
            return (MonthView) view;
        }
        // Views that are not visible are skipped, so months on hidden views are never returned.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MonthView found = shownMonth(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
