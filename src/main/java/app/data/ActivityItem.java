/*
 * Builds an activity entry from one JSON object. Required keys are copied directly, and optional
 * keys are read only when present, so absent ones leave their fields null. Nested "ruser" and
 * "who" objects become UserProfile instances. CellItem creates this type for cell codes 26 and 27.
 */
package app.data;

import org.json.JSONObject;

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


    /**
     * A missing required key (id, auid, type, ago, subject, cell) or a failing nested UserProfile
     * ends construction with that exception.
     */
    public ActivityItem(JSONObject json) {
        try {
            this.id = json.getString("id");
            this.authorId = json.getString("auid");
            if (json.has("related")) {
                this.related = json.getString("related");
            }
            if (json.has("ruser")) {
                this.relatedUser = new UserProfile(json.getJSONObject("ruser"));
            }
            if (json.has("who")) {
                this.actor = new UserProfile(json.getJSONObject("who"));
            }
            this.type = json.getInt("type");
            this.timeAgo = json.getString("ago");
            this.subject = json.getString("subject");
            this.cell = json.getInt("cell");
            if (json.has("cid")) {
                this.commentId = json.getString("cid");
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
