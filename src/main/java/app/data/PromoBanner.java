/*
 * Reads a promotional banner: its title, button title, color, description and id are required
 * strings. An optional remaining-amount string comes from either "smsLeft" or "timeleft".
 */
package app.data;

import org.json.JSONObject;

public class PromoBanner {
    public String title;
    public String buttonTitle;
    public String color;
    public String remaining;
    public boolean hasSmsLeft;
    public String description;
    public String itemId;

    public PromoBanner(JSONObject banner) {
        try {
            this.title = banner.getString("title");
            this.buttonTitle = banner.getString("buttontitle");
            this.color = banner.getString("color");
            // Only "smsLeft" sets hasSmsLeft. With neither key present, remaining stays null and
            // hasSmsLeft stays false.
            if (banner.has("smsLeft")) {
                this.remaining = banner.getString("smsLeft");
                this.hasSmsLeft = true;
            }
            // Checked after "smsLeft", so when both keys exist "timeleft" overwrites remaining
            // while hasSmsLeft stays true.
            if (banner.has("timeleft")) {
                this.remaining = banner.getString("timeleft");
            }
            this.description = banner.getString("desc");
            this.itemId = banner.getString("id");
        } catch (Throwable tr) {
            throw sneakyThrow(tr);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        throw (T) tr;
    }
}
