/*
 * Holds a typed alert with a title and a message, either parsed from JSON for cell code 28 or
 * built empty.
 */
package app.data;

import org.json.JSONObject;

public class AlertMessage {
    public String type;
    public String message;
    public String title;


    /**
     * All three keys are required; a missing one propagates unwrapped.
     */
    public AlertMessage(JSONObject json) {
        try {
            this.type = json.getString("type");
            this.message = json.getString("message");
            this.title = json.getString("title");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Leaves type, message and title null for callers that fill them in.
     */
    public AlertMessage() {
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
