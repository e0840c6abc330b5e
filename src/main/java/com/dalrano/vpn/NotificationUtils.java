package com.dalrano.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixrolix.awax.common.R;

import java.util.List;

/**
 * Builds and posts the service's notifications. Uses only NotificationManager, so any thread may
 * call it.
 */
public class NotificationUtils {
    static final String CHANNEL_ID = "vpn_service";
    private static final String CHANNEL_NAME = "VPN";

    /**
     * contentIntent, when not null, opens that activity on a tap. The channel is created first
     * (API 26+), which is a no-op once it exists.
     */
    public static Notification createNotification(Context context, Intent contentIntent, String title,
                                                  String text, List<NotificationCompat.Action> actions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager(context).createNotificationChannel(NotificationChannels.createNotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text);
        if (contentIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, contentIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
        return builder.build();
    }

    public static void showNotification(Context context, int id, Notification notification) {
        getManager(context).notify(id, notification);
    }

    public static void removeNotification(Context context, int id) {
        getManager(context).cancel(id);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
