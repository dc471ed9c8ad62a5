// Stand-in for the OneSignal push SDK 4.x (com.onesignal:OneSignal, not served here):
// a received notification and the data it carries.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final JSONObject additionalData;

    OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
