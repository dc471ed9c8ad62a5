// Stand-in for the OneSignal push SDK 4.x (com.onesignal:OneSignal, not served here). Push is not
// rebuilt: init keeps the context and app id, tags are kept in memory, the device's user id is a
// UUID made once per process (no network), and the host (a test) hands a notification to the
// opened-handler with openNotification(additionalData).
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OneSignal {

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static Context appContext;
    private static String appId;
    private static String userId;
    private static OSNotificationOpenedHandler openedHandler;
    private static final Map<String, String> tags = new LinkedHashMap<>();

    public static synchronized void initWithContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (userId == null) userId = UUID.randomUUID().toString();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    /** The stand-in shows no permission prompt; notifications count as allowed. */
    public static void promptForPushNotifications() {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /** Hands the tags sent so far (in memory) to the handler. */
    public static synchronized void getTags(OSGetTagsHandler handler) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : tags.entrySet()) json.put(e.getKey(), e.getValue());
        } catch (JSONException ignored) {
        }
        handler.tagsAvailable(json);
    }

    /** Null until initWithContext, as in the SDK. */
    public static synchronized OSDeviceState getDeviceState() {
        return appContext == null ? null : new OSDeviceState(userId);
    }

    /** Host entry: the user opens a notification carrying this data; the opened-handler gets it. */
    public static void openNotification(JSONObject additionalData) {
        if (openedHandler != null)
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
    }
}
