/*
 * Holds a titled on/off status with a code and a type, parsed for cell code 46.
 */
package app.data;

import org.json.JSONObject;

public class StatusItem {
    public String title;
    /**
     * Boxed, but never null after construction because "stat" is required.
     */
    public Boolean status;
    public String code;
    public String type;


    public StatusItem(JSONObject json) {
        try {
            this.title = json.getString("title");
            this.status = json.getBoolean("stat");
            this.code = json.getString("code");
            this.type = json.getString("type");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
