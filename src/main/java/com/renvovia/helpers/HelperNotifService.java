/*
 * Receives Firebase Cloud Messaging messages and only logs them under the NOTIFREC tag: the
 * sender, the data map when it has entries, and the notification body when a notification payload
 * is present. Nothing is displayed or stored.
 */
package com.renvovia.helpers;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class HelperNotifService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("NOTIFREC", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("NOTIFREC", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("NOTIFREC", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
