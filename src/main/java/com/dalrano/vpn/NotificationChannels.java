/*
 * Wraps the NotificationChannel constructor, so callers get a channel from an id, a name and an
 * importance.
 */
package com.dalrano.vpn;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
