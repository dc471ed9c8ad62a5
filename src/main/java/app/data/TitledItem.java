/*
 * Reads a single required "title" string; if it is missing or not readable as a string,
 * construction fails.
 */
package app.data;

import org.json.JSONObject;

public class TitledItem {
    public String title;

    public TitledItem(JSONObject json) {
        try {
            this.title = json.getString("title");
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
