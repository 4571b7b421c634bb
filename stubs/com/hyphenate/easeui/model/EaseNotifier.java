/*
 * Stand-in for the Hyphenate UI kit's notifier (not served by any registry): shows a status-bar
 * notification for a new message, with the texts the app's provider gives.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    private final Context context;
    private final NotificationManager manager;
    private EaseNotificationInfoProvider infoProvider;

    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    public EaseNotifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        infoProvider = provider;
    }

    public void onNewMsg(EMMessage message) {
        if (infoProvider == null) {
            return;
        }
        Intent intent = infoProvider.getLaunchIntent(message);
        // Always passes 1 sender and 1 message to getLatestText, and plays no sound or vibration,
        // unlike the kit's notifier, which counts the unread senders and messages and rings or
        // vibrates as its settings say.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(infoProvider.getSmallIcon(message))
                .setContentTitle(infoProvider.getTitle(message))
                .setContentText(infoProvider.getLatestText(message, 1, 1))
                .setTicker(infoProvider.getDisplayedText(message))
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(message.conversationId(), 0, builder.build());
    }

    public void cancelNotification(String conversationId) {
        manager.cancel(conversationId, 0);
    }

    public void reset() {
        manager.cancelAll();
    }
}
