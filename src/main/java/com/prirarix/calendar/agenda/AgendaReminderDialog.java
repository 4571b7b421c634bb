/*
 * Shows a reminder dialog for one occurrence of an agenda item, given that occurrence's time in
 * seconds. Single items (agendaType 1 or repeats 0) count as finished when their state is 1 and
 * are never treated as deleted. Repeating items count as finished or deleted when finishDays or
 * delDays has an entry on the same day. A deleted occurrence shows nothing, and a finished one
 * shows the finish layout with only its close button wired. Otherwise the remind layout is filled
 * from the bean, and confirm marks the item finished through CalendarDataManager on the io
 * scheduler, then posts "refresh" through MessageDispatcher on the main thread.
 */
package com.prirarix.calendar.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AgendaReminderDialog {
    /**
     * bean must be non-null, since it is read immediately. timeSeconds is in seconds and is
     * multiplied by 1000 wherever TimeUtils or the formatters need milliseconds.
     */
    public static void show(final Activity activity, final AgendaBean bean, final long timeSeconds) {
        boolean isDel = false;
        boolean isFinish = false;
        if (bean.getAgendaType() == 1 || bean.getRepeats() == 0) {
            if (bean.getState() == 1) {
                isFinish = true;
            }
        } else {
            // finishDays holds second timestamps and is compared by calendar day, so any entry on
            // the same day as timeSeconds marks this occurrence finished.
            List<Long> finishDays = bean.getFinishDays();
            if (finishDays != null && finishDays.size() > 0) {
                Iterator<Long> iterator = finishDays.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    if (TimeUtils.isSameDay(timeSeconds * 1000, iterator.next() * 1000)) {
                        isFinish = true;
                        break;
                    }
                }
            }
        }
        if (bean.getAgendaType() == 1 || bean.getRepeats() == 0) {
            isDel = false;
        } else {
            // delDays is matched the same way as finishDays.
            List<Long> delDays = bean.getDelDays();
            if (delDays != null && delDays.size() > 0) {
                Iterator<Long> iterator2 = delDays.iterator();
                while (true) {
                    if (!iterator2.hasNext()) {
                        break;
                    }
                    if (TimeUtils.isSameDay(timeSeconds * 1000, iterator2.next() * 1000)) {
                        isDel = true;
                        break;
                    }
                }
            }
        }
        // A deleted occurrence returns without building or showing any dialog.
        if (!isDel) {
            int finishedLayout = R.layout.calendar_agenda_finish_dialog_layout;
            int remindLayout = R.layout.calendar_agenda_remind_dialog_layout;
            int layoutId = isFinish ? finishedLayout : remindLayout;
            View view = LayoutInflater.from(activity).inflate(layoutId, null);
            // 1 is View.LAYER_TYPE_SOFTWARE.
            view.setLayerType(1, null);
            // The dialog cannot be cancelled by back or by an outside touch, so only the close or
            // confirm buttons dismiss it.
            final Dialog dialog = new AlertDialog.Builder(activity, R.style.calendar_remind_dialog).setCancelable(false).create();
            dialog.setCanceledOnTouchOutside(false);
            if (bean != null) {
                Context context = dialog.getContext();
                Resources resources = context.getResources();
                // Indexed by importance 0..3: index 0 is fixed text, and the rest come from string
                // resources. An importance outside that range would throw here and in
                // ImportanceColors.
                String[] importance = {"无优先级", resources.getString(R.string.calendar_low_priority), resources.getString(R.string.calendar_mid_priority), resources.getString(R.string.calendar_high_priority)};
                View btn_close = view.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                // The finish layout is used when isFinish is true, and its views are left as
                // inflated apart from the close button.
                if (!isFinish) {
                    TextView title = view.findViewById(R.id.tv_title);
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        title.setText(bean.getTitle());
                    }
                    TextView date = view.findViewById(R.id.tv_date);
                    // Shows month, day and time, adding the year only when the occurrence is
                    // outside the current year.
                    date.setText(AgendaDateFormats.formatMonthDayTime(timeSeconds * 1000));
                    TextView location = view.findViewById(R.id.tv_location);
                    if (TextUtils.isEmpty(bean.getLocation())) {
                        // INVISIBLE keeps the row's space, so the layout does not shift when there
                        // is no location.
                        location.setVisibility(View.INVISIBLE);
                    } else {
                        location.setText(bean.getLocation());
                        location.setVisibility(View.VISIBLE);
                    }
                    TextView tv_import = view.findViewById(R.id.tv_import);
                    if (bean.getImportance() == 0) {
                        tv_import.setVisibility(View.INVISIBLE);
                    } else {
                        tv_import.setVisibility(View.VISIBLE);
                        // Background and text colors come from ImportanceColors at the same index
                        // as the label.
                        tv_import.setBackground(DisplayUtil.createRoundedDrawable(Color.parseColor(ImportanceColors.getBackgroundColor(bean.getImportance())), 14, 255));
                        tv_import.setText(importance[bean.getImportance()]);
                        tv_import.setTextColor(Color.parseColor(ImportanceColors.getTextColor(bean.getImportance())));
                    }
                    view.findViewById(R.id.btn_confirm).setOnClickListener(new ThrottleClickListener(500) {
                        @Override
                        @SuppressLint("CheckResult")
                        public final void onContinuousClick(final View v) {
                            // Second fields are converted to milliseconds in place, and zero
                            // values stay zero. This changes the caller's bean, which keeps the
                            // millisecond values afterwards.
                            if (bean.getStartTime() != 0) {
                                bean.setStartTime(bean.getStartTime() * 1000);
                            }
                            if (bean.getEndTime() != 0) {
                                bean.setEndTime(bean.getEndTime() * 1000);
                            }
                            if (bean.getCustomRemind() != 0) {
                                bean.setCustomRemind(bean.getCustomRemind() * 1000);
                            }
                            if (bean.getRepeatEndTime() != 0) {
                                bean.setRepeatEndTime(bean.getRepeatEndTime() * 1000);
                            }
                            // modifyAgenda runs on the io scheduler, and its result is emitted;
                            // the consumer ignores that value and only posts "refresh" on the main
                            // thread.
                            Observable.create(new ObservableOnSubscribe<Integer>() {
                                @Override
                                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                    CalendarDataManager dataManager = CalendarDataManager.getInstance(v.getContext());
                                    // Finishing a single item sets state 1 and stamps finishTime
                                    // in seconds; a repeating item instead gets this occurrence
                                    // appended to finishDays, which a reply without it leaves
                                    // null.
                                    if (bean.getAgendaType() == 1 || bean.getRepeats() == 0) {
                                        bean.setState(1);
                                        bean.setFinishTime(System.currentTimeMillis() / 1000);
                                        emitter.onNext(dataManager.modifyAgenda(bean));
                                    } else {
                                        if (bean.getFinishDays() == null) {
                                            bean.setFinishDays(new ArrayList<Long>());
                                        }
                                        bean.getFinishDays().add(timeSeconds);
                                        emitter.onNext(dataManager.modifyAgenda(bean));
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                                @Override
                                public final void accept(Object obj) throws Exception {
                                    MessageDispatcher.getInstance().post("refresh");
                                }
                            });
                            // The dialog closes right away and does not wait for the save to
                            // finish.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
            // show runs before setContentView because AlertDialog installs its own layout when it
            // is first shown; setting the view afterwards replaces that layout with the inflated
            // one.
            dialog.show();
            dialog.setContentView(view);
        }
    }
}
