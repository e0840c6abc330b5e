/*
 * Receives Firebase Cloud Messaging callbacks: a message with a notification payload is shown
 * through AwaxBlocker.showUpdateNotification using its title and body, and a refreshed token is
 * saved to LocalStorage, the same field AwaxApp fills at startup.
 */
package com.ixrolix.awax;

import android.util.Log;

import com.dalrano.vpn.AwaxBlocker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AwaxFcmService extends FirebaseMessagingService {

    private static final String TAG = "AwaxFcmService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "onMessageReceived: " + message);
        RemoteMessage.Notification msg = message.getNotification();
        // Data-only messages have no notification part and are only logged.
        if (msg != null) {
            AwaxBlocker.showUpdateNotification(this, msg.getTitle(), msg.getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LocalStorage.setFirebaseToken(token);
        Log.w(TAG, "onNewToken");
    }
}
