/*
 * Holds the min, max and step of an alarm range, each read as a required double from JSON.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class AlarmRange {
    public double min, max, step;

    @SneakyThrows
    public AlarmRange(JSONObject o) {
        min=o.getDouble("min");
        max=o.getDouble("max");
        step=o.getDouble("step");

    }
}
