/*
 * Handles a click on a finish box. The bean is updated at once on the main thread, the change is
 * written to the database on an io thread, and the row object is posted back on the main thread
 * once the write returns.
 */
package com.prirarix.calendar.listener;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The finish box of an agenda or to-do row: stores the new state, then posts the row (the box's
 * tag, whose own tag is the agenda) so that CalendarListFragment.onTodoFinish refreshes the list.
 */
public final class FinishCheckListener implements View.OnClickListener {
    private final Context context;
    private final AgendaBean agenda;

    public FinishCheckListener(Context context, AgendaBean agenda) {
        this.context = context;
        this.agenda = agenda;
    }

    @Override
    public void onClick(View v) {
        // The box has already toggled when onClick runs, so isChecked gives the new state.
        final boolean finished = ((CheckBox) v).isChecked();
        // Read on the main thread before the background work starts, so the posted object is the
        // box's tag at click time.
        final Object row = v.getTag();
        agenda.setState(finished ? 1 : 0);
        // In seconds, matching AgendaBean's finishTime; unfinishing resets it to 0.
        agenda.setFinishTime(finished ? System.currentTimeMillis() / 1000 : 0);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(CalendarDataManager.getInstance(context).setFinished(agenda, finished));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer rows) throws Exception {
                // Posted whatever the row count, including 0 when the stored agenda was not found.
                MessageDispatcher.getInstance().post(row);
            }
        });
    }
}
