/*
 * Holds a user's public profile, with avatar, username and symbol required and the ids, cell and
 * flags optional. ActivityItem builds it from nested "ruser" and "who" objects, and CellItem
 * builds it from a whole row for codes 7 and 25.
 */
package app.data;

import org.json.JSONObject;

public class UserProfile {
    public String id;
    public String authorId;
    public String avatar;
    public String username;
    public String symbol;
    /**
     * Read from "me" and false when absent; following, admin, purchased and verified behave the
     * same way.
     */
    public boolean isMe;
    public boolean following;
    public boolean admin;
    public boolean purchased;
    public boolean verified;
    /**
     * 0 when the object has no "cell" key.
     */
    public int cell;


    /**
     * A missing avatar, username or symbol throws here, and the failure propagates through the
     * ActivityItem or CellItem construction that called it.
     */
    public UserProfile(JSONObject json) {
        try {
            if (json.has("auid")) {
                this.authorId = json.getString("auid");
            }
            if (json.has("cell")) {
                this.cell = json.getInt("cell");
            }
            if (json.has("id")) {
                this.id = json.getString("id");
            }
            this.avatar = json.getString("avatar");
            this.username = json.getString("username");
            this.symbol = json.getString("symbol");
            if (json.has("me")) {
                this.isMe = json.getBoolean("me");
            }
            if (json.has("following")) {
                this.following = json.getBoolean("following");
            }
            if (json.has("admin")) {
                this.admin = json.getBoolean("admin");
            }
            if (json.has("verified")) {
                this.verified = json.getBoolean("verified");
            }
            if (json.has("purchased")) {
                this.purchased = json.getBoolean("purchased");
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
