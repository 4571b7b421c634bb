/*
 * Fills CalendarListFragment from two async loads that can finish in either order and for
 * different months: the database load of the month's own agendas plus all to-dos, and the system
 * calendar read. year and month hold the month on screen and change only when a database load
 * finishes. A system result for any other month is parked in the pending fields and taken up once
 * the database load for that month arrives, so the two sources never mix months. show() rebuilds
 * the fragment's lists from ownAgendas and systemAgendas each time.
 */
package com.prirarix.calendar.presenter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.prirarix.baselib.view.PageView;
import com.prirarix.baselib.view.Presenter;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.view.CalendarListFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the month shown by CalendarListFragment: the stored agendas of the month, all to-dos and,
 * when the user allows it, the system calendar's events (type 0, not stored here, id 0).
 */
public class CalendarListPresenter extends Presenter<PageView> {
    private final Context context;
    /**
     * Start at 0, so the first database load always counts as a month change.
     */
    private int year, month;
    private List<AgendaBean> ownAgendas = new ArrayList<>();
    private List<AgendaBean> systemAgendas = new ArrayList<>();
    /**
     * Only the most recent system result for a month that is not shown is kept here.
     */
    private List<AgendaBean> pendingSystemAgendas = new ArrayList<>();
    private int pendingYear, pendingMonth;

    public CalendarListPresenter(Context context) {
        this.context = context;
    }

    /**
     * Loads a month (1-12) from the database.
     */
    public void loadAgendas(final int year, final int month) {
        final CalendarDataManager dataManager = CalendarDataManager.getInstance(context);
        Observable.fromCallable(new Callable<List<List<AgendaBean>>>() {
            @Override
            public List<List<AgendaBean>> call() {
                List<List<AgendaBean>> result = new ArrayList<>();
                result.add(dataManager.getMonthAgendas(year, month));
                result.add(dataManager.getAllTodoList());
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<List<AgendaBean>>>() {
            @Override
            public void accept(List<List<AgendaBean>> result) {
                // On a month change the old system events are dropped. For example, with March
                // shown, the user moves to April and the April system read finishes first, so it
                // is parked; when the April database load arrives, the pending month matches and
                // the parked list is used instead of an empty one.
                if (year != CalendarListPresenter.this.year || month != CalendarListPresenter.this.month) {
                    systemAgendas = (year == pendingYear && month == pendingMonth) ? pendingSystemAgendas : new ArrayList<AgendaBean>();
                    CalendarListPresenter.this.year = year;
                    CalendarListPresenter.this.month = month;
                }
                // Own agendas are replaced on every load, even for the month already shown.
                ownAgendas = result.get(0);
                if (mView != null) {
                    ((CalendarListFragment) mView).agendaList = result.get(1);
                }
                show();
            }
        });
    }

    /**
     * Reads a month (1-12) of the system calendar; needs the calendar permission.
     */
    public void getAsyncCalendarAgendas(final int year, final int month) {
        Observable.fromCallable(new Callable<List<AgendaBean>>() {
            @Override
            public List<AgendaBean> call() {
                return readSystemAgendas(year, month);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AgendaBean>>() {
            @Override
            public void accept(List<AgendaBean> agendas) {
                // A result for the month on screen is shown at once; otherwise it replaces
                // whatever was pending.
                if (year == CalendarListPresenter.this.year && month == CalendarListPresenter.this.month) {
                    systemAgendas = agendas;
                    show();
                } else {
                    pendingSystemAgendas = agendas;
                    pendingYear = year;
                    pendingMonth = month;
                }
            }
        });
    }

    private void show() {
        // With no view attached nothing is drawn, but the fields keep the data for the next
        // show().
        if (mView == null) {
            return;
        }
        CalendarListFragment fragment = (CalendarListFragment) mView;
        // loadedAgendas is refilled, own agendas first, before mergeAgendas, updateSchemeDates and
        // showContent run on it.
        fragment.agendasByDate.clear();
        fragment.loadedAgendas.clear();
        fragment.loadedAgendas.addAll(ownAgendas);
        fragment.loadedAgendas.addAll(systemAgendas);
        fragment.mergeAgendas();
        fragment.updateSchemeDates();
        fragment.showContent();
    }

    private List<AgendaBean> readSystemAgendas(int year, int month) {
        List<AgendaBean> agendas = new ArrayList<>();
        Calendar from = Calendar.getInstance();
        // clear() zeroes the time fields, so the range starts at local midnight on the 1st. Month
        // 12 runs from 1 December to 1 January of the next year, because add rolls the year over.
        from.clear();
        // Calendar months start at 0, hence month - 1.
        from.set(year, month - 1, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the begin and end of the range as path segments and lists each
        // occurrence of a repeating event on its own.
        ContentUris.appendId(uri, from.getTimeInMillis());
        ContentUris.appendId(uri, to.getTimeInMillis());
        String[] columns = {CalendarContract.Instances.TITLE, CalendarContract.Instances.EVENT_LOCATION,
                CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY};
        Cursor cursor = null;
        try {
            // Sorted by start time; the column indexes read below follow the order of the columns
            // array.
            cursor = context.getContentResolver().query(uri.build(), columns, null, null, CalendarContract.Instances.BEGIN);
            while (cursor != null && cursor.moveToNext()) {
                AgendaBean agenda = new AgendaBean();
                // Marked as the system calendar type, with no id set, since these are not stored
                // here.
                agenda.setType(0);
                // Null text columns become empty strings.
                agenda.setTitle(cursor.isNull(0) ? "" : cursor.getString(0));
                agenda.setLocation(cursor.isNull(1) ? "" : cursor.getString(1));
                agenda.setRemark(cursor.isNull(2) ? "" : cursor.getString(2));
                agenda.setStartTime(cursor.getLong(3));
                agenda.setEndTime(cursor.getLong(4));
                // ALL_DAY holds 1 for all-day events.
                agenda.setFullDay(cursor.getInt(5) == 1);
                agendas.add(agenda);
            }
        } catch (SecurityException e) {
            // the user took the calendar permission back
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After a SecurityException, the rows read so far are returned, which is none if the query
        // itself failed.
        return agendas;
    }
}
