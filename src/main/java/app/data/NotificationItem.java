package app.data;

import org.json.JSONObject;

/**
 * Notification in which every key is optional. Missing strings stay null. Missing "ntype" or
 * "buttontype" leave 0, so 0 cannot be told apart from an absent value. A present key of the wrong
 * type still throws.
 */
public class NotificationItem {
    public String id;
    public String name;
    public int notificationType;
    public String link;
    public String date;
    public String comment;
    public int buttonType;
    public String content;


    public NotificationItem(JSONObject jSONObject) {
        try {
            if (jSONObject.has("id")) {
                this.id = jSONObject.getString("id");
            }
            if (jSONObject.has("name")) {
                this.name = jSONObject.getString("name");
            }
            if (jSONObject.has("ntype")) {
                this.notificationType = jSONObject.getInt("ntype");
            }
            if (jSONObject.has("link")) {
                this.link = jSONObject.getString("link");
            }
            if (jSONObject.has("date")) {
                this.date = jSONObject.getString("date");
            }
            if (jSONObject.has("comment")) {
                this.comment = jSONObject.getString("comment");
            }
            if (jSONObject.has("buttontype")) {
                this.buttonType = jSONObject.getInt("buttontype");
            }
            if (jSONObject.has("content")) {
                this.content = jSONObject.getString("content");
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
