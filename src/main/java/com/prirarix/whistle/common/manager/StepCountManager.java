/*
 * Keeps a per-day step count in the shared preferences "step_count" and serves it over a pair of
 * Messengers. The step counter sensor, when the phone has one, feeds onTotalSteps. onTotalSteps
 * turns the sensor's running total into daily increments, stored under each day's time. readSteps
 * turns those entries back into StepBean rows. Both handlers run on the main looper, so callback
 * is always invoked on the main thread. callback may be set at any time; a reply that arrives
 * while it is null is dropped.
 */
package com.prirarix.whistle.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.stepcount.StepBean;
import com.prirarix.whistle.module.stepcount.StepDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Counts the user's steps per day with the phone's step counter and answers requests for them.
 * A request (what 10002) goes to serviceMessenger with replyTo set; the reply (what 10002) carries
 * whether counting works (arg1 1) and the days' counts, and reaches callback through
 * replyMessenger.
 */
public final class StepCountManager {
    public static final int MSG_GET_STEPS = 10002;
    static final String PREFS = "step_count";
    /**
     * Holds the last raw sensor total. Every other key in these preferences is a day's time,
     * holding that day's step count.
     */
    static final String KEY_LAST_TOTAL = "last_total";

    public interface StepCallback {
        void onResult(boolean status, List<StepBean> steps);
    }

    public StepCallback callback;
    public final Messenger serviceMessenger;
    public final Messenger replyMessenger;

    private final WhistleApplication application;
    private final boolean sensorAvailable;

    public StepCountManager(WhistleApplication application) {
        this.application = application;
        serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_GET_STEPS && msg.replyTo != null) {
                    // The list is read when the request arrives, so the reply reflects every
                    // reading stored so far. arg1 is 0 when the phone has no step counter.
                    Message reply = Message.obtain(null, MSG_GET_STEPS, sensorAvailable ? 1 : 0, 0, readSteps());
                    try {
                        msg.replyTo.send(reply);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                if (msg.what == MSG_GET_STEPS && callback != null) {
                    callback.onResult(msg.arg1 == 1, (List<StepBean>) msg.obj);
                }
            }
        });
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Decided once here. Without the sensor nothing ever writes counts, but requests are still
        // answered.
        sensorAvailable = counter != null;
        if (sensorAvailable) {
            sensorManager.registerListener(new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    onTotalSteps((long) event.values[0]);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            }, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private SharedPreferences prefs() {
        return application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The counter gives the steps since the phone started; the growth since the last reading is
     * added to today's count.
     */
    void onTotalSteps(long total) {
        SharedPreferences prefs = prefs();
        long last = prefs.getLong(KEY_LAST_TOTAL, -1);
        // Examples: the first reading ever, with no stored total, adds 0 and only stores the
        // baseline. A stored 1000 and a reading of 1250 adds 250. A stored 1250 and a reading of
        // 40, after the counter restarted, adds all 40.
        long added = last < 0 ? 0 : total < last ? total : total - last;
        String today = String.valueOf(StepDateUtils.getTodayTime());
        // The new baseline and today's sum go in one edit, so they are written together.
        prefs.edit().putLong(KEY_LAST_TOTAL, total).putLong(today, prefs.getLong(today, 0) + added).apply();
    }

    List<StepBean> readSteps() {
        List<StepBean> steps = new ArrayList<StepBean>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (!KEY_LAST_TOTAL.equals(entry.getKey()) && entry.getValue() instanceof Long) {
                StepBean bean = new StepBean();
                // Every key other than last_total must be numeric, or parseLong throws.
                // onTotalSteps writes only such keys.
                bean.setTime(Long.parseLong(entry.getKey()));
                bean.setSteps(((Long) entry.getValue()).intValue());
                steps.add(bean);
            }
        }
        return steps;
    }
}
