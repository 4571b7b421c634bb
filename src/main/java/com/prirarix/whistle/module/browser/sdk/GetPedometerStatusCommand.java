/*
 * Asks the step-count service for stored daily records and returns up to seven step counts, newest
 * first, with a status flag. execute sets a callback on the shared StepCountManager, then sends
 * message 10002 with the manager's reply messenger. Assigning manager.callback replaces any
 * earlier callback. onResult sorts the records newest first and drops those later than today. It
 * adds zero-step entries for missing days, re-sorts, and sends the first seven counts.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.os.Message;
import android.os.RemoteException;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.manager.StepCountManager;
import com.prirarix.whistle.module.stepcount.StepBean;
import com.prirarix.whistle.module.stepcount.StepDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class GetPedometerStatusCommand extends BrowserCommand {
    public GetPedometerStatusCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        StepCountManager manager = application.stepCountManager;
        manager.callback = new StepCountManager.StepCallback() {
            @Override
            public void onResult(boolean status, List<StepBean> list) {
                // realList is the same list object as list, so clearing and refilling it changes
                // the list passed in.
                List<StepBean> realList = list;
                if(list.size()!=0){
                    sortByTime(realList);
                    List<StepBean> list1 = new ArrayList<>();
                    for(StepBean bean : list){
                        // Keeps records timed at or before today's time. For example, a record
                        // stamped tomorrow is dropped.
                        if(bean.getTime().getTime() <= StepDateUtils.getTodayTime()){
                            list1.add(bean);
                        }
                    }
                    realList.clear();
                    realList.addAll(list1);
                    list1.clear();
                    for(StepBean bean: realList){
                        // Integer division gives whole days. A record 3 days and 5 hours old gives
                        // duration 3, so zero entries are tried for today, today minus one day and
                        // today minus two days.
                        long aTime = StepDateUtils.getTodayTime() - bean.getTime().getTime();
                        list1.add(bean);
                        long duration = aTime/(24 * 60 * 60 * 1000);
                        for(int i = 0; i< duration; i++){
                            StepBean stepBean = new StepBean();
                            stepBean.setSteps(0);
                            // The long factor makes i times one day a long product, so large gaps
                            // do not overflow int.
                            stepBean.setTime(StepDateUtils.getTodayTime()-i*(24 * 60 * 60 * 1000L));
                            // Whether a day is skipped depends on StepBean's equality, checked
                            // against entries already in list1.
                            if(!list1.contains(stepBean)){
                                list1.add(stepBean);
                            }
                        }
                    }
                    realList.clear();
                    realList.addAll(list1);
                    sortByTime(realList);
                }
                JSONObject result = new JSONObject();
                JSONArray steps = new JSONArray();
                int step_size;
                // An empty result still sends success with an empty steps array.
                if(realList.size() > 7){
                    step_size = 7;
                }else {
                    step_size = realList.size();
                }
                for (int i = 0; i< step_size ; i++){
                    steps.put(realList.get(i).getSteps());
                }
                JsonUtils.put(result, "status", status);
                JsonUtils.put(result, "steps", steps);
                sendSucceedResult(result);
            }
            //StepBean 时间 降序排列
            private void sortByTime(List<StepBean> beanList) {
                // Returns -1 when the first record is later, so newer records sort first. Using
                // the sign of the long difference avoids narrowing it to int.
                Collections.sort(beanList, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        StepBean stp1 = (StepBean) o1;
                        StepBean stp2 = (StepBean) o2;
                        long diff = stp1.getTime().getTime()
                                - stp2.getTime().getTime();
                        if (diff > 0) {
                            return -1;
                        } else if (diff == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            }

        };
        // The reply is routed to manager.replyMessenger. A RemoteException is only logged, and
        // then no result reaches the page.
        Message obtain = Message.obtain(null, 10002);
        obtain.replyTo = manager.replyMessenger;
        try {
            manager.serviceMessenger.send(obtain);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
