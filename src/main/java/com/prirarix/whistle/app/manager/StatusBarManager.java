/*
 * Android service that posts and cancels status bar notifications and routes the start intents it
 * receives. The notification methods work through the application's NotificationManager, and
 * notificationIds holds ids as strings so cancelAllNotifications can clear those recorded there.
 * onStartCommand copies the incoming intent and, by login state and its "type" extra, starts the
 * welcome, notice detail or app message detail screen, then drops a type 2 message's id from
 * notificationIds. Building an instance registers cancelReceiver with the application.
 */
package com.prirarix.whistle.app.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.appmsg.view.AppMessageDetailActivity;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.module.welcome.view.WelcomeActivity;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.ArrayList;

public class StatusBarManager extends Service {
    public Notification notification;
    private BroadcastReceiver cancelReceiver = new CancelNotificationReceiver(this);
    public ArrayList<String> notificationIds = new ArrayList<String>();
    public WhistleApplication application = WhistleApplication.getInstance();
    private int hashId = hashCode();
    /**
     * Taken from the application, not from this service: field initializers run in the
     * constructor, before Android attaches the service's own context.
     */
    public NotificationManager notificationManager = (NotificationManager) application
            .getSystemService(NOTIFICATION_SERVICE);

    /**
     * 状态栏提醒的时候，Notification 默认的通知内容
     */
    private Notification defaultNotification = new Notification(R.drawable.notification_notice_head, "",
            System.currentTimeMillis());

    /**
     * 构造方法。注册广播
     */
    public StatusBarManager() {
        // Registering here means the receiver listens for the cancel_notification action from the
        // moment the object is built.
        WhistleApplication.getInstance().registerReceiver(cancelReceiver,
                new IntentFilter("com.prirarix.whistle.cancel_notification"));
    }

    /**
     * 显示 Notification 并设置状态栏显示的内容
     * 
     * @param notificationId
     * @param tickerText
     * @param contentTitle
     * @param contentText
     * @param pendingIntent
     */
    public final void showNotification(int notificationId, String tickerText, String contentTitle,
            String contentText, PendingIntent pendingIntent) {
        // API 21 and up use the platform builder, which allows setVisibility (private on the lock
        // screen) and the _h small icon; older releases use the compat builder without a
        // visibility setting. Both keep autoCancel false, so a tap leaves the notification up
        // until cancelNotification runs, and both blink the light 1000 ms on and 1000 ms off.
        if (Build.VERSION.SDK_INT > 20) {
            Notification mNotification = new Notification.Builder(application).setTicker(tickerText)
                    .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(false).setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setLights(0xFF00FF00, 1000, 1000).setSmallIcon(R.drawable.notification_notice_head_h)
                    .setLargeIcon(BitmapFactory.decodeResource(application.getResources(),
                            R.drawable.notification_notice_head)).build();
            // notify with an id that is already showing replaces that notification instead of
            // adding another.
            notificationManager.notify(notificationId, mNotification);
        } else {
            Notification notification = new NotificationCompat.Builder(application).setTicker(tickerText)
                    .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent)
                    .setAutoCancel(false).setWhen(System.currentTimeMillis()).setLights(0xFF00FF00, 1000, 1000)
                    .setSmallIcon(R.drawable.notification_notice_head)
                    .setLargeIcon(BitmapFactory.decodeResource(application.getResources(),
                            R.drawable.notification_notice_head)).build();
            notificationManager.notify(notificationId, notification);
        }

    }

    /**
     * 取消 Notification
     * 
     * @param notificationId 列表中以字符串保存，删除的时候要转回数字，所以此处用 int 类型。
     * @param type 为 2 时同时从列表中移除
     */
    public final void cancelNotification(int notificationId, int type) {
        notificationManager.cancel(notificationId);
        // Only type 2 also drops the id from notificationIds; e.g. id 42 with type 2 cancels 42
        // and removes the string "42", while type 1 or any other value only cancels.
        switch (type) {
            case 1:
                break;
            case 2:
                notificationIds.remove(String.valueOf(notificationId));
                break;
            default:
                break;
        }
    }

    /**
     * 删除全部 Notification
     */
    public final void cancelAllNotifications() {
        for (String item : notificationIds) {
            // Each stored id must be a decimal int string, since Integer.parseInt throws on
            // anything else and the list would then not be cleared.
            notificationManager.cancel(Integer.parseInt(item));
        }
        notificationIds.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients can't bind; the service works only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtils.debug("StatusBarService", "StatusBarService onStartCommand" + hashCode());
        // The copy keeps the incoming extras, so whichever screen is started below receives the
        // same data.
        Intent intent2 = new Intent(intent);
        intent2.setClass(application, StatusBarManager.class);
        WhistleApplication application = (WhistleApplication) getApplicationContext();
        int type = intent.getIntExtra("type", 0);

        // Every start here needs FLAG_ACTIVITY_NEW_TASK because a Service has no task of its own.
        // A logged-out user goes to the welcome screen whatever the type; logged in, type 0 (also
        // the value when the extra is missing) opens notice detail, type 2 opens app message
        // detail, and any other type starts nothing.
        if (false == application.isLoggedIn) {
            intent2.setClass(this, WelcomeActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        } else {
            if (type == 0) {
                intent2.setClass(this, NoticeDetailActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            } else if (2 == type) {
                intent2.setClass(this, AppMessageDetailActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            }
        }
        // This removal runs whether or not the user is logged in.
        if (2 == type) {
            String msgId = intent.getStringExtra("msg_id");
            notificationIds.remove(msgId);
        }
        // The system won't recreate the service after killing it unless a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

}
