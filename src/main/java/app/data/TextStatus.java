/*
 * Pairs a text string with a status string, both required keys of the JSON object.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class TextStatus {
    public String text, status;

    @SneakyThrows
    public TextStatus(JSONObject o) {
        text=o.getString("text");
        status=o.getString("status");
    }

}
