/*
 * Holds a message-style row parsed from JSON in which every key is optional, so an absent key
 * leaves null or 0. CellItem builds it for codes 2, 4, 45 and 100, and the cell field records
 * which of those it was.
 */
package app.data;

import org.json.JSONObject;

public class MessageItem {
    public String text;
    public String date;
    public String name;
    public String comment;
    public int notificationType;
    /**
     * Copied from the same "cell" key CellItem dispatched on, which lets one type serve several
     * codes.
     */
    public int cell;
    public String id;
    public String link;
    public int buttonType;
    public String content;


    /**
     * Since nothing is required, even an empty object parses; only a present key with a value that
     * cannot be converted throws.
     */
    public MessageItem(JSONObject json) {
        try {
            if (json.has("text")) {
                this.text = json.getString("text");
            }
            if (json.has("date")) {
                this.date = json.getString("date");
            }
            if (json.has("name")) {
                this.name = json.getString("name");
            }
            if (json.has("comment")) {
                this.comment = json.getString("comment");
            }
            if (json.has("ntype")) {
                this.notificationType = json.getInt("ntype");
            }
            if (json.has("cell")) {
                this.cell = json.getInt("cell");
            }
            if (json.has("id")) {
                this.id = json.getString("id");
            }
            if (json.has("link")) {
                this.link = json.getString("link");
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
