package app.data;

import org.json.JSONObject;

/**
 * Promo card. Only "url" is optional and stays null when absent. "desc", "id" and "button" are
 * required, and a missing one makes the constructor throw.
 */
public class PromoCard {
    public String description;
    public String url;
    public String buttonText;
    public String id;


    public PromoCard(JSONObject jSONObject) {
        try {
            this.description = jSONObject.getString("desc");
            if (jSONObject.has("url")) {
                this.url = jSONObject.getString("url");
            }
            this.id = jSONObject.getString("id");
            this.buttonText = jSONObject.getString("button");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
