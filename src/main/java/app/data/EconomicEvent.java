package app.data;

import org.json.JSONObject;

/**
 * Calendar event in which only "id" is required. Every other key may be absent.
 */
public class EconomicEvent {
    public String id;
    public String time;
    public String code;
    public String title;
    public String color;
    /**
     * Boxed Boolean, so an absent key leaves null, distinct from false. Unboxing it without a null
     * check throws; the same holds for alarmable.
     */
    public Boolean alarm;
    /**
     * The numeric fields are primitives, so an absent value reads as 0.0 and cannot be told apart
     * from a real zero.
     */
    public double result;
    public double forecast;
    public double previous;
    public double importance;
    public double changeRate;
    public Boolean alarmable;


    public EconomicEvent(JSONObject jSONObject) {
        try {
            this.id = jSONObject.getString("id");
            if (jSONObject.has("time")) {
                this.time = jSONObject.getString("time");
            }
            if (jSONObject.has("code")) {
                this.code = jSONObject.getString("code");
            }
            if (jSONObject.has("title")) {
                this.title = jSONObject.getString("title");
            }
            if (jSONObject.has("color")) {
                this.color = jSONObject.getString("color");
            }
            if (jSONObject.has("alarm")) {
                this.alarm = jSONObject.getBoolean("alarm");
            }
            if (jSONObject.has("result")) {
                this.result = jSONObject.getDouble("result");
            }
            if (jSONObject.has("forecast")) {
                this.forecast = jSONObject.getDouble("forecast");
            }
            if (jSONObject.has("previous")) {
                this.previous = jSONObject.getDouble("previous");
            }
            if (jSONObject.has("importance")) {
                this.importance = jSONObject.getDouble("importance");
            }
            if (jSONObject.has("change_rate")) {
                this.changeRate = jSONObject.getDouble("change_rate");
            }
            if (jSONObject.has("alarmable")) {
                this.alarmable = jSONObject.getBoolean("alarmable");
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
