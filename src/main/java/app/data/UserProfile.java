package app.data;

import org.json.JSONObject;

/**
 * User summary used both as a cell row and nested inside ActivityItem. "avatar", "username" and
 * "symbol" are required; everything else is optional.
 */
public class UserProfile {
    public String id;
    public String authorId;
    public String avatar;
    public String username;
    public String symbol;
    public boolean isMe;
    public boolean following;
    public boolean admin;
    public boolean purchased;
    public boolean verified;
    /**
     * Stays 0 when the "cell" key is absent.
     */
    public int cell;


    public UserProfile(JSONObject jSONObject) {
        try {
            if (jSONObject.has("auid")) {
                this.authorId = jSONObject.getString("auid");
            }
            if (jSONObject.has("cell")) {
                this.cell = jSONObject.getInt("cell");
            }
            if (jSONObject.has("id")) {
                this.id = jSONObject.getString("id");
            }
            this.avatar = jSONObject.getString("avatar");
            this.username = jSONObject.getString("username");
            this.symbol = jSONObject.getString("symbol");
            // The key here is "me", whereas Comment2 reads "isme".
            if (jSONObject.has("me")) {
                this.isMe = jSONObject.getBoolean("me");
            }
            if (jSONObject.has("following")) {
                this.following = jSONObject.getBoolean("following");
            }
            if (jSONObject.has("admin")) {
                this.admin = jSONObject.getBoolean("admin");
            }
            if (jSONObject.has("verified")) {
                this.verified = jSONObject.getBoolean("verified");
            }
            if (jSONObject.has("purchased")) {
                this.purchased = jSONObject.getBoolean("purchased");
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
