/*
 * Stand-in for GeTui's PushManager (the GeTui push SDK is not served by any registry). A push
 * service is not rebuilt: initialize() gives this install a client id, kept in the app's
 * preferences, which getClientid() returns. GeTui's cloud is this process: push() hands a push
 * to the install that holds the client id, as GeTui's service would. A push with a title shows a
 * status-bar notification that starts its intent when tapped (a service of the app when the app
 * declares one for it, else an activity); a payload reaches the app's receiver for
 * "com.igexin.sdk.action.<PUSH_APPID>" as a pass-through message (action 10001), on a receiver
 * made for it.
 */
package com.igexin.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final Map<String, Context> installs = new HashMap<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * The id is made at once on this device, unlike the GeTui SDK, which starts its push service
     * and gets the client id from GeTui's cloud later, so that getClientid gives null until then.
     */
    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        if (!prefs.contains("client_id")) {
            prefs.edit().putString("client_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        synchronized (installs) {
            installs.put(getClientid(context), context.getApplicationContext());
        }
    }

    public String getClientid(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getString("client_id", null);
    }

    /**
     * Delivers a push on the install's main thread. False when no install holds the client id.
     * The notification's id is notifyId; intentUri is an intent: URI.
     */
    public static boolean push(String clientId, final int notifyId, final String title, final String text,
            final String intentUri, final byte[] payload) {
        final Context context;
        synchronized (installs) {
            context = installs.get(clientId);
        }
        if (context == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (title != null) {
                    showNotification(context, notifyId, title, text, intentUri);
                }
                if (payload != null) {
                    Intent intent = new Intent("com.igexin.sdk.action." + appId(context));
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("action", 10001);
                    intent.putExtra("taskid", UUID.randomUUID().toString());
                    intent.putExtra("messageid", UUID.randomUUID().toString());
                    intent.putExtra("payload", payload);
                    // Each receiver of the app for the action, made anew for this push as the system
                    // makes a manifest receiver for each broadcast.
                    for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                        try {
                            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return true;
    }

    private static void showNotification(Context context, int notifyId, String title, String text, String intentUri) {
        PendingIntent tap = null;
        try {
            Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            if (context.getPackageManager().resolveService(intent, 0) != null) {
                tap = PendingIntent.getService(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tap = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(text)
                .setTicker(text).setSmallIcon(context.getApplicationInfo().icon).setContentIntent(tap)
                .setAutoCancel(true).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, notification);
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
