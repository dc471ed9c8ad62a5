/*
 * Parses an economic calendar event in which only "id" is required and every other key is
 * optional. The boxed Boolean fields tell an absent flag (null) apart from false. Absent numeric
 * fields, by contrast, stay 0.0 and look the same as a reported zero. CellItem builds this type
 * for cell code 14.
 */
package app.data;

import org.json.JSONObject;

public class EconomicEvent {
    public String id;
    public String time;
    public String code;
    public String title;
    public String color;
    /**
     * Null when "alarm" is missing, otherwise the parsed value; alarmable follows the same rule.
     */
    public Boolean alarm;
    /**
     * Stays 0.0 when absent; result, forecast, previous, importance and changeRate all share this
     * default.
     */
    public double result;
    public double forecast;
    public double previous;
    public double importance;
    public double changeRate;
    public Boolean alarmable;


    /**
     * A missing "id" is the only absent key that aborts construction, but a present key with the
     * wrong type still throws.
     */
    public EconomicEvent(JSONObject json) {
        try {
            this.id = json.getString("id");
            if (json.has("time")) {
                this.time = json.getString("time");
            }
            if (json.has("code")) {
                this.code = json.getString("code");
            }
            if (json.has("title")) {
                this.title = json.getString("title");
            }
            if (json.has("color")) {
                this.color = json.getString("color");
            }
            if (json.has("alarm")) {
                this.alarm = json.getBoolean("alarm");
            }
            if (json.has("result")) {
                this.result = json.getDouble("result");
            }
            if (json.has("forecast")) {
                this.forecast = json.getDouble("forecast");
            }
            if (json.has("previous")) {
                this.previous = json.getDouble("previous");
            }
            if (json.has("importance")) {
                this.importance = json.getDouble("importance");
            }
            if (json.has("change_rate")) {
                this.changeRate = json.getDouble("change_rate");
            }
            if (json.has("alarmable")) {
                this.alarmable = json.getBoolean("alarmable");
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
