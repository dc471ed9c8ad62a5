/*
 * Reads an app version's id, android and size strings from JSON; all three keys are required.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class AppVersion {
    public String id, android, size;

    @SneakyThrows
    public AppVersion(JSONObject o) {
        id=o.getString("id");
        android=o.getString("android");
        size=o.getString("size");
    }

}
