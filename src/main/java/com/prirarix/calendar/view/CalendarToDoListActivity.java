/*
 * Shows finished to-do items as a list grouped by finish date. The items are loaded from
 * CalendarDataManager on an RxJava io thread and handed to the main thread. There a divider row
 * carrying the date text is inserted before the first item of each new date. The mixed list is
 * then given to CalendarToDoAdapter once.
 */
package com.prirarix.calendar.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.model.CalendarToDoAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Route(path = "/app/calendar/todoList")
public class CalendarToDoListActivity extends TitleBarActivity{

    ListView listView;

    CalendarDataManager dataManager;
    /**
     * dividerDates remembers each date string that already has a divider. agendaList holds the
     * adapter rows, with dividers and to-dos interleaved.
     */
    List<String> dividerDates = new LinkedList<>();
    List<AgendaBean> agendaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity_to_do_layout);
        setIphoneTitle("已完成待办");
        listView = (ListView) findViewById(R.id.list_view);
        dataManager = CalendarDataManager.getInstance(this);

        // 后台读取待办列表，主线程中按完成日期分组显示
        Observable.create(new ObservableOnSubscribe<List<AgendaBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AgendaBean>> emitter) throws Exception {
                // Runs on the io scheduler and emits the loaded list once through onNext; the
                // consumer then runs on the main thread.
                emitter.onNext(dataManager.getTodoList(1));
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    List<AgendaBean> todoList = (List<AgendaBean>) o;

                    // For a null or empty list, setLoadingViewState(0) is called and no adapter is
                    // set.
                    if (todoList == null || todoList.size() == 0) {
                        setLoadingViewState(0);
                        return;
                    }
                    // For example, t1 and t2 finished on date D1 and t3 on D2 give the rows [D1
                    // divider, t1, t2, D2 divider, t3]. A date that comes back later in the list
                    // gets no new divider, so its item lands under the latest divider. Grouping
                    // therefore depends on getTodoList returning items ordered by date.
                    for (AgendaBean todoBean : todoList) {
                        // finishTime is multiplied by 1000, treating it as seconds and passing
                        // milliseconds to TimeUtils.format.
                        String dateStr = TimeUtils.format(todoBean.getFinishTime() * 1000, "yyyy年MM月dd日");
                        if (!dividerDates.contains(dateStr)) {
                            // 每个新日期前插入一个日期分隔项
                            dividerDates.add(dateStr);
                            AgendaBean tar = new AgendaBean();
                            tar.setTitle(dateStr);
                            tar.setIsTimeDivider(true);
                            agendaList.add(tar);
                        }
                        agendaList.add(todoBean);
                    }
                    // The adapter is set once, after every row has been built.
                    listView.setAdapter(new CalendarToDoAdapter(CalendarToDoListActivity.this, agendaList));
                }
            });
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
