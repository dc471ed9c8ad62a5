/*
 * Reads a selling price, its update time and a visibility flag from required keys "selling",
 * "update_date" and "show".
 */
package app.data;

import org.json.JSONObject;

public class SellingInfo {
    public double selling;
    public String  updateDate;
    public boolean show;

    public SellingInfo(JSONObject info) {
        try {
            this.selling = info.getDouble("selling");
            // The update time is kept as the raw string; it is not parsed as a date.
            this.updateDate = info.getString("update_date");
            this.show = info.getBoolean("show");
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
