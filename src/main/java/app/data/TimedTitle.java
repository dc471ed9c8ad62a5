/*
 * Reads a required time and title string pair from JSON; a missing key throws.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class TimedTitle {
    public String time;
    public String title;
    @SneakyThrows
    public TimedTitle(JSONObject o) {
        time=o.getString("time");
        title=o.getString("title");
    }
}
