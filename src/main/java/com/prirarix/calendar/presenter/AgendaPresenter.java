/*
 * Runs each create, edit or delete on an io thread and hands the result to the main thread, where
 * it is turned into code 0 or 1. Methods on the presenter go through run and CreateObserver, which
 * take a database id or row count. The public nested sources and observers let a caller build its
 * own stream with this presenter: CreateSource with CreateObserver for adds, DeleteAllSource with
 * DeleteAllObserver for ending a series, and DeleteOnceCallback for a single occurrence. All of
 * them report through deliver, which reaches only a CreateAgendaActivity view.
 */
package com.prirarix.calendar.presenter;

import android.content.Context;

import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.view.BaseView;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.view.CreateAgendaActivity;

import java.util.Calendar;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Stores what CreateAgendaActivity creates, edits and deletes, off the main thread, and reports
 * each outcome to it as onSaveResult(0) on success or onSaveResult(1) on failure.
 */
public class AgendaPresenter extends BasePresenter<BaseView> {
    public final Context context;
    /**
     * Not private, so the nested sources can reach the same data manager.
     */
    final CalendarDataManager dataManager;

    public AgendaPresenter(Context context) {
        this.context = context;
        this.dataManager = CalendarDataManager.getInstance(context);
    }

    /**
     * A full-day agenda starts and ends at the start of its days.
     */
    public static void prepareAgenda(AgendaBean bean) {
        // Only full-day agendas are changed. Both ends drop to local midnight, so one that starts
        // at 14:30 and ends at 18:00 on the same day ends up with equal start and end times.
        if (bean.isFullDay()) {
            bean.setStartTime(startOfDay(bean.getStartTime()));
            bean.setEndTime(startOfDay(bean.getEndTime()));
        }
    }

    private static long startOfDay(long time) {
        // A zero time counts as unset and stays zero instead of becoming midnight on the epoch's
        // local day.
        if (time == 0) {
            return 0;
        }
        // Uses the device's default time zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Saves the edited agenda; what the edit screen does not show (finished state, finished and
     * deleted days, source) is kept as stored.
     */
    public void updateAgenda(final AgendaBean agenda) {
        run(new Callable<Long>() {
            @Override
            public Long call() {
                // The stored copy is read inside the background call, so the lookup stays off the
                // main thread too; if it is not found, the agenda is saved as given.
                AgendaBean stored = dataManager.getAgenda(agenda.getId());
                if (stored != null) {
                    agenda.setState(stored.getState());
                    agenda.setFinishTime(stored.getFinishTime());
                    agenda.setFinishDays(stored.getFinishDays());
                    agenda.setDelDays(stored.getDelDays());
                    agenda.setSourceFrom(stored.getSourceFrom());
                }
                // Runs after the stored fields are copied, so only the edited times are rounded
                // down.
                prepareAgenda(agenda);
                // The row count is widened to long for CreateObserver, where 0 rows reports
                // failure.
                return (long) dataManager.modifyAgenda(agenda);
            }
        });
    }

    /**
     * Saves the changed series (raw) and adds the edited occurrence as an agenda of its own.
     */
    public void updateRepeatAgenda(final AgendaBean raw, final AgendaBean newAgenda) {
        run(new Callable<Long>() {
            @Override
            public Long call() {
                // The row count of this change is dropped: only the id of the added occurrence
                // decides the reported code.
                dataManager.modifyAgenda(raw);
                prepareAgenda(newAgenda);
                return dataManager.addAgenda(newAgenda);
            }
        });
    }

    /**
     * Deletes the agenda, or the whole series of a repeating one.
     */
    public void deleteAgenda(final AgendaBean agenda) {
        run(new Callable<Long>() {
            @Override
            public Long call() {
                // Widened the same way, so deleting 0 rows is reported as failure.
                return (long) dataManager.deleteAgenda(agenda.getId());
            }
        });
    }

    /**
     * An exception thrown in the callable arrives as onError, which CreateObserver reports as code
     * 1.
     */
    private void run(Callable<Long> work) {
        Observable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CreateObserver(this));
    }

    final void deliver(int code) {
        // A null view or any other view type gets no result, because instanceof is false for both.
        if (mView instanceof CreateAgendaActivity) {
            ((CreateAgendaActivity) mView).onSaveResult(code);
        }
    }

    /**
     * Adds a new agenda, emitting its id (-1 on failure).
     */
    public static final class CreateSource implements ObservableOnSubscribe<Long> {
        private final AgendaPresenter presenter;
        private final AgendaBean agenda;

        public CreateSource(AgendaPresenter presenter, AgendaBean agenda) {
            this.presenter = presenter;
            this.agenda = agenda;
        }

        @Override
        public void subscribe(ObservableEmitter<Long> emitter) {
            // Whatever addAgenda returns is emitted unchanged; CreateObserver decides success from
            // it.
            emitter.onNext(presenter.dataManager.addAgenda(agenda));
            emitter.onComplete();
        }
    }

    /**
     * Reports a stored id or row count: above 0 is success.
     */
    public static final class CreateObserver implements Observer<Long> {
        private final AgendaPresenter presenter;

        public CreateObserver(AgendaPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Long result) {
            // An id of 12 gives 0 (success), while -1 or 0 gives 1.
            presenter.deliver(result > 0 ? 0 : 1);
        }

        @Override
        public void onError(Throwable e) {
            presenter.deliver(1);
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Deletes an occurrence of a repeating agenda and all after it: the series now ends before it.
     */
    public static final class DeleteAllSource implements ObservableOnSubscribe<Integer> {
        private final AgendaPresenter presenter;
        private final AgendaBean occurrence;

        public DeleteAllSource(AgendaPresenter presenter, AgendaBean occurrence) {
            this.presenter = presenter;
            this.occurrence = occurrence;
        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) {
            AgendaBean raw = occurrence.getRaw();
            // Mutates the occurrence's raw series in place: its repeat end becomes this
            // occurrence's start, so this occurrence and every later one drop out.
            raw.setRepeatEndTime(occurrence.getStartTime());
            emitter.onNext(presenter.dataManager.modifyAgenda(raw));
            emitter.onComplete();
        }
    }

    /**
     * Reports the row count from DeleteAllSource's modifyAgenda: more than 0 rows changed is
     * success, and a thrown error is failure.
     */
    public static final class DeleteAllObserver implements Observer<Integer> {
        private final AgendaPresenter presenter;

        public DeleteAllObserver(AgendaPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Integer rows) {
            presenter.deliver(rows > 0 ? 0 : 1);
        }

        @Override
        public void onError(Throwable e) {
            presenter.deliver(1);
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Result of deleting one occurrence (CalendarDataManager.delOnce): null is failure.
     */
    public static final class DeleteOnceCallback extends BaseHttpCallback<Integer> {
        private final AgendaPresenter presenter;

        public DeleteOnceCallback(AgendaPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void afterReq(Integer rows) {
            // Only null counts as failure; any non-null count, even 0, is reported as success.
            presenter.deliver(rows == null ? 1 : 0);
        }
    }
}
