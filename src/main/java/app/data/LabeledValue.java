package app.data;

import org.json.JSONObject;

/**
 * title and value are both required. value is kept as text even when the server sends a number.
 */
public class LabeledValue {
    public String title;
    public String value;

    public LabeledValue(JSONObject rows) {
        try {
            this.title = rows.getString("title");
            this.value = rows.getString("value");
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
