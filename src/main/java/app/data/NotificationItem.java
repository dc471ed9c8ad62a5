/*
 * Holds a notification row for cell code 41; its id, name, type, link, date, comment, button type
 * and content are all optional.
 */
package app.data;

import org.json.JSONObject;

public class NotificationItem {
    public String id;
    public String name;
    /**
     * Read from "ntype" and 0 when absent; buttonType behaves the same way.
     */
    public int notificationType;
    public String link;
    public String date;
    public String comment;
    public int buttonType;
    public String content;


    /**
     * Each key is checked with has before it is read, so a missing key never throws, though a
     * present key of the wrong type does.
     */
    public NotificationItem(JSONObject json) {
        try {
            if (json.has("id")) {
                this.id = json.getString("id");
            }
            if (json.has("name")) {
                this.name = json.getString("name");
            }
            if (json.has("ntype")) {
                this.notificationType = json.getInt("ntype");
            }
            if (json.has("link")) {
                this.link = json.getString("link");
            }
            if (json.has("date")) {
                this.date = json.getString("date");
            }
            if (json.has("comment")) {
                this.comment = json.getString("comment");
            }
            if (json.has("buttontype")) {
                this.buttonType = json.getInt("buttontype");
            }
            if (json.has("content")) {
                this.content = json.getString("content");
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
