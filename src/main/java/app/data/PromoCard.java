/*
 * Holds a promotional card for cell code 66, made of a description, button text, id and an
 * optional url.
 */
package app.data;

import org.json.JSONObject;

public class PromoCard {
    public String description;
    public String url;
    public String buttonText;
    public String id;


    /**
     * desc, id and button are required, and url stays null when absent.
     */
    public PromoCard(JSONObject json) {
        try {
            this.description = json.getString("desc");
            if (json.has("url")) {
                this.url = json.getString("url");
            }
            this.id = json.getString("id");
            this.buttonText = json.getString("button");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
