/*
 * Pairs an integer id with a title, either parsed from JSON or built empty.
 */
package app.data;

import org.json.JSONObject;

public class TitleEntry {
    public int id;
    public String title;


    /**
     * Both keys are required.
     */
    public TitleEntry(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.title = json.getString("title");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Leaves id at 0 and title null for callers to fill.
     */
    public TitleEntry() {
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
