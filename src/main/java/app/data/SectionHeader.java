/*
 * Holds a list section header with a title and a count, parsed for cell code 36.
 */
package app.data;

import org.json.JSONObject;

public class SectionHeader {
    public int count;
    public String title;


    /**
     * Both keys are required.
     */
    public SectionHeader(JSONObject json) {
        try {
            this.count = json.getInt("count");
            this.title = json.getString("title");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
