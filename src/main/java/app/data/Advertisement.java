package app.data;

import org.json.JSONObject;

/**
 * Advertisement row. Only "link" and "image" are optional and stay null when absent. Every other
 * key is required, so a missing one makes the constructor throw.
 */
public class Advertisement {
    public String comment = "";
    public String date;
    public String link;
    public String content;
    public String description;
    public int buttonType;
    public String id;
    public String image;


    public Advertisement(JSONObject jSONObject) {
        try {
            this.comment = jSONObject.getString("comment");
            this.date = jSONObject.getString("date");
            if (jSONObject.has("link")) {
                this.link = jSONObject.getString("link");
            }
            this.content = jSONObject.getString("content");
            this.description = jSONObject.getString("desc");
            if (jSONObject.has("image")) {
                this.image = jSONObject.getString("image");
            }
            this.id = jSONObject.getString("id");
            this.buttonType = jSONObject.getInt("buttontype");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
