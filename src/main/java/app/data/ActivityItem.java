package app.data;

import org.json.JSONObject;

/**
 * Activity feed entry. "id", "auid", "type", "ago", "subject" and "cell" are required.
 */
public class ActivityItem {
    public String id;
    public String authorId;
    public String related;
    public UserProfile relatedUser;
    public UserProfile actor;
    public int type;
    public String timeAgo;
    public String subject;
    public int cell;
    public String commentId;


    public ActivityItem(JSONObject jSONObject) {
        try {
            this.id = jSONObject.getString("id");
            this.authorId = jSONObject.getString("auid");
            if (jSONObject.has("related")) {
                this.related = jSONObject.getString("related");
            }
            // Nested users are optional. When present, they must satisfy UserProfile's required
            // keys or the whole item fails.
            if (jSONObject.has("ruser")) {
                this.relatedUser = new UserProfile(jSONObject.getJSONObject("ruser"));
            }
            if (jSONObject.has("who")) {
                this.actor = new UserProfile(jSONObject.getJSONObject("who"));
            }
            this.type = jSONObject.getInt("type");
            this.timeAgo = jSONObject.getString("ago");
            this.subject = jSONObject.getString("subject");
            // When built by CellItem, this key is always present, because CellItem reads it first.
            this.cell = jSONObject.getInt("cell");
            if (jSONObject.has("cid")) {
                this.commentId = jSONObject.getString("cid");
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
