package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comment parsed from a server JSON object, possibly with nested replies in children. Fields that
 * start as "" stay "" when their optional key is absent. The other optional strings stay null.
 */
public class Comment2 {
    public String avatar = "";
    public String code = "";
    public String reply;
    public String replyTo;
    public String comment = "";
    public String date;
    public String dislikeCount;
    public String likeCount;
    public int level;
    public String link = "";
    public String icon = "";
    public String name;
    public int notificationType;
    public int replyCount;
    public String type = "";
    public String id;
    public boolean isChild;
    public boolean isParent;
    public boolean following;
    public boolean blocked;
    public boolean fixed;
    public boolean isDeleted;
    public boolean isReported;
    public boolean isMe;
    public ArrayList<Comment2> children;
    public String authorId;
    public String symbol;
    public String title;
    public boolean liked;
    public boolean disliked;
    public boolean fixable;
    public boolean noReply;
    public boolean purchased;
    public boolean verified;
    public String image = "";
    public String shareUrl;
    public String parent;

    /**
     * Leaves every field at its default, including children as null. Only the JSON constructor
     * creates that list.
     */
    public Comment2() {
    }

    /**
     * Keys read without a has check are required. If one is missing, the exception escapes through
     * rethrow and no object is produced. Keys guarded by has are optional and keep the field
     * default.
     */
    public Comment2(JSONObject jSONObject) {
        try {
            this.authorId = jSONObject.getString("auid");
            this.avatar = jSONObject.getString("avatar");
            this.symbol = jSONObject.getString("symbol");
            if (jSONObject.has("code")) {
                this.code = jSONObject.getString("code");
            }
            if (jSONObject.has("reply")) {
                this.reply = jSONObject.getString("reply");
            }
            if (jSONObject.has("replyto")) {
                this.replyTo = jSONObject.getString("replyto");
            }
            this.comment = jSONObject.getString("comment");
            this.date = jSONObject.getString("date");
            this.dislikeCount = jSONObject.getString("dlcount");
            this.likeCount = jSONObject.getString("lcount");
            this.level = jSONObject.getInt("level");
            if (jSONObject.has("link")) {
                this.link = jSONObject.getString("link");
            }
            if (jSONObject.has("icon")) {
                this.icon = jSONObject.getString("icon");
            }
            this.name = jSONObject.getString("name");
            if (jSONObject.has("ntype")) {
                this.notificationType = jSONObject.getInt("ntype");
            }
            this.replyCount = jSONObject.getInt("rcount");
            if (jSONObject.has("type")) {
                this.type = jSONObject.getString("type");
            }
            this.id = jSONObject.getString("id");
            if (jSONObject.has("image")) {
                this.image = jSONObject.getString("image");
            }
            this.isChild = jSONObject.getBoolean("ischild");
            if (jSONObject.has("isparent")) {
                this.isParent = jSONObject.getBoolean("isparent");
            }
            if (jSONObject.has("following")) {
                this.following = jSONObject.getBoolean("following");
            }
            if (jSONObject.has("blocked")) {
                this.blocked = jSONObject.getBoolean("blocked");
            }
            if (jSONObject.has("fix")) {
                this.fixed = jSONObject.getBoolean("fix");
            }
            this.isDeleted = jSONObject.getBoolean("isdelete");
            this.isReported = jSONObject.getBoolean("isreport");
            if (jSONObject.has("isme")) {
                this.isMe = jSONObject.getBoolean("isme");
            }
            // Created before the "childs" check, so children is never null on this path, even when
            // there are no nested replies.
            this.children = new ArrayList();
            if (jSONObject.has("liked")) {
                this.liked = jSONObject.getBoolean("liked");
            }
            if (jSONObject.has("disliked")) {
                this.disliked = jSONObject.getBoolean("disliked");
            }
            if (jSONObject.has("fixable")) {
                this.fixable = jSONObject.getBoolean("fixable");
            }
            if (jSONObject.has("noreply")) {
                this.noReply = jSONObject.getBoolean("noreply");
            }
            if (jSONObject.has("purchased")) {
                this.purchased = jSONObject.getBoolean("purchased");
            }
            if (jSONObject.has("verified")) {
                this.verified = jSONObject.getBoolean("verified");
            }
            // Each nested entry goes through this same constructor. Nesting depth therefore sets
            // recursion depth, and one malformed child fails the whole comment.
            if (jSONObject.has("childs")) {
                JSONArray jSONArray = jSONObject.getJSONArray("childs");
                for (int i = 0; i < jSONArray.length(); i++) {
                    this.children.add(new Comment2(jSONArray.getJSONObject(i)));
                }
            }
            if (jSONObject.has("shareUrl")) {
                this.shareUrl = jSONObject.getString("shareUrl");
            }
            if (jSONObject.has("parent")) {
                this.parent = jSONObject.getString("parent");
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
