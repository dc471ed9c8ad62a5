/*
 * Wraps a JSONObject and gives subclasses lookups that return false, 0 or the empty string when a
 * key is absent, so optional fields need no checks of their own.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class JsonBase {
    protected JSONObject json;

    public JsonBase(JSONObject o) {
        json=o;
    }

    @SneakyThrows
    protected boolean optBoolean(String f) {
        // A key that is present but of the wrong type still throws.
        if (json.has(f))
            return json.getBoolean(f);
        return false;
    }

    @SneakyThrows
    protected int optInt(String f) {
        if (json.has(f))
            return json.getInt(f);
        return 0;
    }

    @SneakyThrows
    protected String optString(String f) {
        if (json.has(f))
            return json.getString(f);
        return "";
    }

}
