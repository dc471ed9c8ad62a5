/*
 * Maps an advertisement JSON object onto public fields; CellItem builds one for cell code 3.
 */
package app.data;

import org.json.JSONObject;

public class Advertisement {
    public String comment = "";
    public String date;
    public String link;
    public String content;
    public String description;
    public int buttonType;
    public String id;
    public String image;


    /**
     * Only "link" and "image" are optional, and they stay null when absent. Every other key is
     * required, so a missing one ends construction with the original exception instead of leaving
     * a partly filled object in use.
     */
    public Advertisement(JSONObject json) {
        try {
            this.comment = json.getString("comment");
            this.date = json.getString("date");
            if (json.has("link")) {
                this.link = json.getString("link");
            }
            this.content = json.getString("content");
            this.description = json.getString("desc");
            if (json.has("image")) {
                this.image = json.getString("image");
            }
            this.id = json.getString("id");
            // The button type must be present as a number.
            this.buttonType = json.getInt("buttontype");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
