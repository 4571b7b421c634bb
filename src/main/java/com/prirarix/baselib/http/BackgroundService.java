/*
 * Started service used while the app is not in the foreground. Each start sends one WebSocket
 * heartbeat and sets a wake-up alarm that broadcasts to BgBroadcastReceiver four minutes later.
 * The receiver starts this service again, which forms a repeating cycle until the app returns to
 * the foreground.
 */
package com.prirarix.baselib.http;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.prirarix.baselib.BaseApplication;

/**
 * 长连接 后台服务 (APP 不在前台时发送心跳, 并设置下一次心跳广播)
 */

public class BackgroundService extends Service {

    private static final String TAG = BackgroundService.class.getSimpleName();

    public BackgroundService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind: ");
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate: ");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // In the foreground no heartbeat is sent and no alarm is set, which ends the alarm cycle.
        if (BaseApplication.getInstance().isAppAlive()) {
            return super.onStartCommand(intent, flags, startId);
        }
        Log.e(TAG, "onStartCommand: " + Thread.currentThread().getName());
        WebSocketManager.getInstance().sendHeartbeat();

        AlarmManager alarmManager = (AlarmManager) this.getSystemService
                (Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, BgBroadcastReceiver.class);
        // Request code 0 with an identical intent yields a matching PendingIntent, so set()
        // replaces any pending alarm instead of adding another. The delay is 4 * 60 * 1000 =
        // 240000 ms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast
                (this, 0, alarmIntent, 0);
        // 4 分钟后再次触发心跳广播
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 4 * 60 * 1000, pendingIntent);
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        super.onDestroy();
    }
}
