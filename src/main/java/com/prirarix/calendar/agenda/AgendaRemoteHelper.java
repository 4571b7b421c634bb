/*
 * Fetches one agenda item from the server and shows a reminder dialog if it is still due.
 * fetchAgenda sends the id and a customized flag through the Retrofit AgendaDataHelper, on the io
 * scheduler, with results delivered on the main thread. It calls the callback only when the reply
 * status is 0, so with no network, an error or a non-zero status the callback never runs.
 * showReminderIfDue hands the item to AgendaReminderDialog on the application's current activity.
 */
package com.prirarix.calendar.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.http.BaseDataObject;
import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.http.RetrofitHelper;
import com.prirarix.baselib.util.NetworkUtil;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.AgendaDataHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public final class AgendaRemoteHelper {
    @SuppressLint("CheckResult")
    public static void fetchAgenda(String id, final BaseHttpCallback<AgendaBean> callback) {
        Map<String, String> map = new HashMap<>();
        // Concatenating with "" turns a null id into the text "null".
        map.put("id", id + "");
        // The server gets "1" when the application is customized and "0" otherwise.
        map.put("customized", BaseApplication.getInstance().isCustomized() ? "1" : "0");
        final AgendaDataHelper apiHelper = RetrofitHelper.getBaseRetrofit().create(AgendaDataHelper.class);
        if (NetworkUtil.isNetworkAvailable(BaseApplication.getInstance())) {
            apiHelper.getAgenda(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseDataObject<AgendaBean>>() {
                @Override public void onSubscribe(Disposable d) {}
                @Override public void onNext(BaseDataObject<AgendaBean> baseDataObject) {
                    // Only status 0 reaches the callback, and other statuses are dropped silently.
                    if (baseDataObject.getStatus() == 0) {
                        callback.afterReq(baseDataObject.getData());
                    }
                }
                @Override public void onError(Throwable e) {
                    NetworkUtil.isNetworkAvailable(BaseApplication.getInstance());
                }
                @Override public void onComplete() {}
            });
        }
    }

    /**
     * 如果日程的时间确实该弹出提醒 就弹出
     * 超过 startTime 180 秒后不再弹出
     */
    public static void showReminderIfDue(AgendaBean bean, long startTime, long remindTime) {
        Activity activity = BaseApplication.getInstance().currentActivity;
        if (bean != null && activity != null) {
            // startTime is in seconds, and the dialog shows while now is at most startTime + 180.
            // Example: with startTime 1000, a check at 1180 shows the dialog and one at 1181 does
            // not. remindTime is passed on as the occurrence time.
            if (180 + startTime >= System.currentTimeMillis() / 1000)
                AgendaReminderDialog.show(BaseApplication.getInstance().currentActivity, bean, remindTime);
        }
    }
}
