// Stand-in for the OneSignal push SDK 4.x (com.onesignal:OneSignal, not served here):
// what the opened-handler receives when the user opens a notification.
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
