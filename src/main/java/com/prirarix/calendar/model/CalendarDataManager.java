/*
 * Wraps one SQLite table behind a process-wide singleton. The synchronous methods read and write
 * on the caller's thread, while delAgenda and delOnce run on a single background thread and hand
 * their result to a callback on the main looper. Every read goes through query and fromCursor,
 * which multiply the stored seconds back to milliseconds; every full write goes through toSeconds
 * and toValues. getMonthAgendas combines one-off agendas read straight from the table with
 * occurrences generated in memory by addOccurrences, and each occurrence is linked to its stored
 * series through raw.
 */
package com.prirarix.calendar.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prirarix.baselib.http.BaseDataObject;
import com.prirarix.baselib.http.BaseHttpCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the agendas and to-dos in the app's SQLite database (table agenda, times in seconds).
 * Beans handed in carry milliseconds and are turned to seconds in place when written; beans handed
 * out carry milliseconds. Repeating agendas are stored once and expanded into their occurrences per
 * month; a deleted or finished occurrence is kept as its day in del_days / finish_days.
 */
public final class CalendarDataManager {
    private static final String TABLE = "agenda";
    /**
     * Step of each repeat option: days, or -1 for a month and -12 for a year.
     */
    private static final int[] REPEAT_STEPS = {0, 1, 7, 14, -1, -12};

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CalendarDataManager instance;
    private final AgendaDbHelper dbHelper;
    /**
     * A single thread, so queued deletions run in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CalendarDataManager(Context context) {
        // The application context is kept so that the singleton does not hold on to the first
        // caller's activity.
        dbHelper = new AgendaDbHelper(context.getApplicationContext());
    }

    public static synchronized CalendarDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarDataManager(context);
        }
        return instance;
    }

    /**
     * Stores a new agenda; returns its id, or -1 when it could not be stored.
     */
    public long addAgenda(AgendaBean bean) {
        // Converts the caller's bean in place: afterwards its times read in seconds, and passing
        // the same bean again would divide them a second time.
        toSeconds(bean);
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, toValues(bean));
        // SQLiteDatabase.insert returns -1 on failure, and in that case the bean's id is left
        // unchanged.
        if (id > 0) {
            bean.setId(id);
        }
        return id;
    }

    /**
     * Rewrites the stored agenda with bean's id; returns the number of rows changed.
     */
    public int modifyAgenda(AgendaBean bean) {
        toSeconds(bean);
        // Every column is written from the bean, finish_days and del_days included.
        return dbHelper.getWritableDatabase().update(TABLE, toValues(bean), "_id=?", new String[]{String.valueOf(bean.getId())});
    }

    public int deleteAgenda(long id) {
        return dbHelper.getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the agenda (a whole series when it repeats); the callback gets null on failure.
     */
    public void delAgenda(final AgendaBean bean, final BaseHttpCallback<BaseDataObject> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseDataObject result = null;
                // Deletes by id only, so for an occurrence the whole stored series is removed.
                if (deleteAgenda(bean.getId()) > 0) {
                    result = new BaseDataObject();
                    // A status of 0 is the success result; when no row was deleted, the callback
                    // gets null.
                    result.setStatus(0);
                }
                deliver(callback, result);
            }
        });
    }

    /**
     * Deletes one occurrence of a repeating agenda (its day is added to del_days); the callback gets
     * the rows changed, or null on failure.
     */
    public void delOnce(final AgendaBean occurrence, final BaseHttpCallback<Integer> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reloaded from the table so that the new day is added to the stored list, not to
                // the occurrence's copy.
                AgendaBean stored = getAgenda(occurrence.getId());
                Integer result = null;
                if (stored != null) {
                    // The occurrence's start in seconds; addOccurrences later skips any occurrence
                    // that falls on the same calendar day.
                    stored.getDelDays().add(occurrence.getStartTime() / 1000);
                    int rows = updateDays(stored);
                    result = rows > 0 ? rows : null;
                }
                deliver(callback, result);
            }
        });
    }

    /**
     * Marks a to-do or an agenda finished or not; for an occurrence of a repeating agenda only its
     * day is marked. Returns the rows changed.
     */
    public int setFinished(AgendaBean bean, boolean finished) {
        AgendaBean stored = getAgenda(bean.getId());
        if (stored == null) {
            return 0;
        }
        // To-dos and one-off agendas keep a single state, while a series keeps one per day.
        if (stored.getAgendaType() == 1 || stored.getRepeats() == 0) {
            ContentValues values = new ContentValues();
            values.put("state", finished ? 1 : 0);
            values.put("finish_time", finished ? System.currentTimeMillis() / 1000 : 0);
            // Updated by the bean's id, which for an occurrence equals the series id.
            return dbHelper.getWritableDatabase().update(TABLE, values, "_id=?", new String[]{String.valueOf(bean.getId())});
        }
        long day = bean.getStartTime() / 1000;
        // Removing the day first keeps it from being listed twice when finished is set again, and
        // clears it when unfinishing.
        removeDay(stored.getFinishDays(), day);
        if (finished) {
            stored.getFinishDays().add(day);
        }
        return updateDays(stored);
    }

    /**
     * Deletes every agenda of a calendar type and moves the agendas of the types after it one
     * position up, as the type list does. Returns the agendas deleted.
     */
    public int delAgendaByType(int type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Both statements run in one transaction, so a failure applies neither the delete nor the
        // shift.
        db.beginTransaction();
        try {
            int deleted = db.delete(TABLE, "type=?", new String[]{String.valueOf(type)});
            // Keeps type equal to the list position: deleting type 2 moves 3 to 2 and 4 to 3.
            db.execSQL("UPDATE " + TABLE + " SET type = type - 1 WHERE type > ?", new Object[]{type});
            db.setTransactionSuccessful();
            return deleted;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The to-dos in a state (1 finished, 0 open), the latest finished first.
     */
    public List<AgendaBean> getTodoList(int state) {
        // Rows with equal finish_time, such as open ones at 0, fall back to id order.
        return query("agenda_type=1 AND state=?", new String[]{String.valueOf(state)}, "finish_time DESC, _id");
    }

    /**
     * All to-dos, open and finished.
     */
    public List<AgendaBean> getAllTodoList() {
        return query("agenda_type=1", null, "_id");
    }

    public AgendaBean getAgenda(long id) {
        List<AgendaBean> list = query("_id=?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The agendas that start in a month (month 1-12), repeating ones as their occurrences.
     */
    public List<AgendaBean> getMonthAgendas(int year, int month) {
        Calendar from = Calendar.getInstance();
        from.clear();
        // month runs 1-12 while Calendar months start at 0; clear() first zeroes the time, so from
        // is midnight on the 1st.
        from.set(year, month - 1, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        long fromMillis = from.getTimeInMillis();
        long toMillis = to.getTimeInMillis();
        // The window is half-open: an agenda starting exactly at the next month's first midnight
        // belongs to that month.
        List<AgendaBean> result = query("agenda_type=0 AND repeats=0 AND start_time>=? AND start_time<?",
                new String[]{String.valueOf(fromMillis / 1000), String.valueOf(toMillis / 1000)}, "start_time");
        // Selects series that begin before the month ends and whose end, if any, lies after the
        // month starts. Their occurrences are appended after the one-off agendas, so the list as a
        // whole is not in start order.
        List<AgendaBean> series = query("agenda_type=0 AND repeats>0 AND start_time<? AND (repeat_end_time=0 OR repeat_end_time>?)",
                new String[]{String.valueOf(toMillis / 1000), String.valueOf(fromMillis / 1000)}, "start_time");
        for (AgendaBean raw : series) {
            addOccurrences(raw, fromMillis, toMillis, result);
        }
        return result;
    }

    private void addOccurrences(AgendaBean raw, long fromMillis, long toMillis, List<AgendaBean> result) {
        // Repeat values beyond the table count as 0 and produce no occurrences.
        int step = raw.getRepeats() < REPEAT_STEPS.length ? REPEAT_STEPS[raw.getRepeats()] : 0;
        if (step == 0) {
            return;
        }
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(raw.getStartTime());
        // Each occurrence is computed from the series start, not from the previous one, so monthly
        // steps do not drift: a start on the 31st gives the 28th or 29th in February and the 31st
        // again in March.
        for (int k = 0; ; k++) {
            Calendar occurrence = (Calendar) start.clone();
            if (step > 0) {
                occurrence.add(Calendar.DAY_OF_MONTH, step * k);
            } else {
                occurrence.add(Calendar.MONTH, -step * k);
            }
            long time = occurrence.getTimeInMillis();
            // The loop ends at the first occurrence at or after the month end or the repeat end;
            // the repeat end is in milliseconds here, because fromCursor scaled it.
            if (time >= toMillis || raw.getRepeatEndTime() != 0 && time >= raw.getRepeatEndTime()) {
                break;
            }
            // Occurrences before the month are stepped over from the series start onward, and a
            // day listed in del_days produces nothing.
            if (time < fromMillis || containsDay(raw.getDelDays(), time)) {
                continue;
            }
            AgendaBean bean = copy(raw);
            bean.setStartTime(time);
            if (raw.getEndTime() != 0) {
                // Keeps the series duration: a 9:00-10:30 series gives each occurrence an end 90
                // minutes after its start.
                bean.setEndTime(time + raw.getEndTime() - raw.getStartTime());
            }
            // The copy does not carry state, so the state comes from finish_days alone.
            bean.setState(containsDay(raw.getFinishDays(), time) ? 1 : 0);
            bean.setRaw(raw);
            result.add(bean);
        }
    }

    private int updateDays(AgendaBean stored) {
        ContentValues values = new ContentValues();
        // Only the two day columns are written, so the other stored fields stay as they are.
        values.put("finish_days", TextUtils.join(",", stored.getFinishDays()));
        values.put("del_days", TextUtils.join(",", stored.getDelDays()));
        return dbHelper.getWritableDatabase().update(TABLE, values, "_id=?", new String[]{String.valueOf(stored.getId())});
    }

    /**
     * Compares calendar days in the default time zone, so any second of the same day matches.
     */
    private static boolean containsDay(List<Long> daysInSeconds, long timeMillis) {
        for (Long day : daysInSeconds) {
            if (sameDay(day * 1000, timeMillis)) {
                return true;
            }
        }
        return false;
    }

    private static void removeDay(List<Long> daysInSeconds, long daySeconds) {
        Iterator<Long> iterator = daysInSeconds.iterator();
        while (iterator.hasNext()) {
            if (sameDay(iterator.next() * 1000, daySeconds * 1000)) {
                iterator.remove();
            }
        }
    }

    /**
     * Year plus day-of-year identifies a local calendar day, so 23:59 and 00:01 of the next day
     * differ.
     */
    private static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private <T> void deliver(final BaseHttpCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, after the background work has finished.
                callback.afterReq(result);
            }
        });
    }

    private List<AgendaBean> query(String selection, String[] args, String orderBy) {
        List<AgendaBean> list = new ArrayList<>();
        // Passing null for the columns selects all of them; the cursor is closed even if
        // fromCursor throws.
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void toSeconds(AgendaBean bean) {
        // Integer division drops the millisecond part, so 1500 becomes 1.
        bean.setStartTime(bean.getStartTime() / 1000);
        bean.setEndTime(bean.getEndTime() / 1000);
        bean.setCustomRemind(bean.getCustomRemind() / 1000);
        bean.setRepeatEndTime(bean.getRepeatEndTime() / 1000);
    }

    private static ContentValues toValues(AgendaBean bean) {
        ContentValues values = new ContentValues();
        values.put("title", bean.getTitle());
        values.put("location", bean.getLocation());
        values.put("remark", bean.getRemark());
        values.put("full_day", bean.isFullDay() ? 1 : 0);
        values.put("type", bean.getType());
        values.put("agenda_type", bean.getAgendaType());
        values.put("repeats", bean.getRepeats());
        values.put("remind", bean.getRemind());
        values.put("importance", bean.getImportance());
        values.put("start_time", bean.getStartTime());
        values.put("end_time", bean.getEndTime());
        values.put("custom_remind", bean.getCustomRemind());
        values.put("repeat_end_time", bean.getRepeatEndTime());
        values.put("state", bean.getState());
        values.put("finish_time", bean.getFinishTime());
        values.put("finish_days", TextUtils.join(",", bean.getFinishDays()));
        values.put("del_days", TextUtils.join(",", bean.getDelDays()));
        values.put("source_from", bean.getSourceFrom());
        return values;
    }

    private static AgendaBean fromCursor(Cursor c) {
        AgendaBean bean = new AgendaBean();
        bean.setId(c.getLong(c.getColumnIndex("_id")));
        bean.setTitle(c.getString(c.getColumnIndex("title")));
        bean.setLocation(c.getString(c.getColumnIndex("location")));
        bean.setRemark(c.getString(c.getColumnIndex("remark")));
        bean.setFullDay(c.getInt(c.getColumnIndex("full_day")) == 1);
        bean.setType(c.getInt(c.getColumnIndex("type")));
        bean.setAgendaType(c.getInt(c.getColumnIndex("agenda_type")));
        bean.setRepeats(c.getInt(c.getColumnIndex("repeats")));
        bean.setRemind(c.getInt(c.getColumnIndex("remind")));
        bean.setImportance(c.getInt(c.getColumnIndex("importance")));
        // Stored seconds are scaled back to milliseconds for the screens; finishTime below stays
        // in seconds.
        bean.setStartTime(c.getLong(c.getColumnIndex("start_time")) * 1000);
        bean.setEndTime(c.getLong(c.getColumnIndex("end_time")) * 1000);
        bean.setCustomRemind(c.getLong(c.getColumnIndex("custom_remind")) * 1000);
        bean.setRepeatEndTime(c.getLong(c.getColumnIndex("repeat_end_time")) * 1000);
        bean.setState(c.getInt(c.getColumnIndex("state")));
        bean.setFinishTime(c.getLong(c.getColumnIndex("finish_time")));
        bean.setFinishDays(parseDays(c.getString(c.getColumnIndex("finish_days"))));
        bean.setDelDays(parseDays(c.getString(c.getColumnIndex("del_days"))));
        bean.setSourceFrom(c.getString(c.getColumnIndex("source_from")));
        return bean;
    }

    /**
     * Parses the comma-joined form written by TextUtils.join: null or empty gives an empty list,
     * and "12,34" gives [12, 34].
     */
    private static List<Long> parseDays(String joined) {
        List<Long> days = new ArrayList<>();
        if (!TextUtils.isEmpty(joined)) {
            for (String day : joined.split(",")) {
                days.add(Long.parseLong(day));
            }
        }
        return days;
    }

    /**
     * Leaves start, end, state and raw unset for addOccurrences to fill; the day lists are copied
     * so that each occurrence has lists of its own.
     */
    private static AgendaBean copy(AgendaBean raw) {
        AgendaBean bean = new AgendaBean();
        bean.setId(raw.getId());
        bean.setTitle(raw.getTitle());
        bean.setLocation(raw.getLocation());
        bean.setRemark(raw.getRemark());
        bean.setFullDay(raw.isFullDay());
        bean.setType(raw.getType());
        bean.setAgendaType(raw.getAgendaType());
        bean.setRepeats(raw.getRepeats());
        bean.setRemind(raw.getRemind());
        bean.setImportance(raw.getImportance());
        bean.setCustomRemind(raw.getCustomRemind());
        bean.setRepeatEndTime(raw.getRepeatEndTime());
        bean.setFinishTime(raw.getFinishTime());
        bean.setFinishDays(new ArrayList<>(raw.getFinishDays()));
        bean.setDelDays(new ArrayList<>(raw.getDelDays()));
        bean.setSourceFrom(raw.getSourceFrom());
        return bean;
    }

    private static final class AgendaDbHelper extends SQLiteOpenHelper {
        AgendaDbHelper(Context context) {
            super(context, "calendar_agenda.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column defaults mirror AgendaBean's field defaults, such as type 1; finish_days and
            // del_days hold comma-joined second values.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "title TEXT, location TEXT, remark TEXT, "
                    + "full_day INTEGER DEFAULT 0, type INTEGER DEFAULT 1, agenda_type INTEGER DEFAULT 0, "
                    + "repeats INTEGER DEFAULT 0, remind INTEGER DEFAULT 0, importance INTEGER DEFAULT 0, "
                    + "start_time INTEGER DEFAULT 0, end_time INTEGER DEFAULT 0, custom_remind INTEGER DEFAULT 0, "
                    + "repeat_end_time INTEGER DEFAULT 0, state INTEGER DEFAULT 0, finish_time INTEGER DEFAULT 0, "
                    + "finish_days TEXT, del_days TEXT, source_from TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
