/*
 * Reads a price alert from JSON. The alert's type and direction come from "atype" and "direction"
 * as doubles, the threshold from "value", the on/off state from the boolean "status", and the
 * identifier from "id".
 */
package app.data;

import org.json.JSONObject;

public class PriceAlert {
    public double alertType;
    public double value;
    public boolean active;
    public double direction;
    public String alertId;

    public PriceAlert(JSONObject alert) {
        try {
            this.alertType = alert.getDouble("atype");
            this.value = alert.getDouble("value");
            // The JSON key is "status", but the field is named active. getBoolean requires a
            // boolean-compatible value here.
            this.active = alert.getBoolean("status");
            this.direction = alert.getDouble("direction");
            this.alertId = alert.getString("id");
        } catch (Throwable tr) {
            throw sneakyThrow(tr);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        throw (T) tr;
    }
}
