/*
 * Reads a title and value pair from two required JSON string keys.
 */
package app.data;

import org.json.JSONObject;

public class LabeledValue {
    public String title;
    public String value;

    public LabeledValue(JSONObject json) {
        try {
            this.title = json.getString("title");
            this.value = json.getString("value");
        } catch (Throwable tr) {
            // The original parsing exception reaches the caller unchanged instead of being
            // wrapped.
            throw sneakyThrow(tr);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        throw (T) tr;
    }
}
