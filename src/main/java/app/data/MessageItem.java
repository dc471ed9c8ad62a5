package app.data;

import org.json.JSONObject;

/**
 * Message row shared by cells 2, 4, 45 and 100 in CellItem. Every key is optional: absent strings
 * stay null and absent ints stay 0.
 */
public class MessageItem {
    public String text;
    public String date;
    public String name;
    public String comment;
    public int notificationType;
    public int cell;
    public String id;
    public String link;
    public int buttonType;
    public String content;


    public MessageItem(JSONObject jSONObject) {
        try {
            if (jSONObject.has("text")) {
                this.text = jSONObject.getString("text");
            }
            if (jSONObject.has("date")) {
                this.date = jSONObject.getString("date");
            }
            if (jSONObject.has("name")) {
                this.name = jSONObject.getString("name");
            }
            if (jSONObject.has("comment")) {
                this.comment = jSONObject.getString("comment");
            }
            if (jSONObject.has("ntype")) {
                this.notificationType = jSONObject.getInt("ntype");
            }
            // Several cell types map to this class, so this field is what tells them apart within
            // a MessageItem.
            if (jSONObject.has("cell")) {
                this.cell = jSONObject.getInt("cell");
            }
            if (jSONObject.has("id")) {
                this.id = jSONObject.getString("id");
            }
            if (jSONObject.has("link")) {
                this.link = jSONObject.getString("link");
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
