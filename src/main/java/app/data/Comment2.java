/*
 * Parses a comment and, recursively, its replies: each object in the "childs" array becomes a
 * nested Comment2 built by this same constructor, so a thread of any depth turns into a tree. A
 * fixed set of keys is required and throws when absent, while the rest are read only when present
 * and otherwise keep their defaults. Poll reuses it for its reply list, and CellItem uses it for
 * cell code 1.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment2 {
    /**
     * Fields initialized to "" keep "" rather than null when their optional key is absent; this
     * applies to code, link, icon, type and image.
     */
    public String avatar = "";
    public String code = "";
    public String reply;
    public String replyTo;
    public String comment = "";
    public String date;
    /**
     * The like and dislike counts are kept as the strings read from "dlcount" and "lcount", not as
     * numbers.
     */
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
    /**
     * Never null after JSON construction, even without a "childs" key; the no-argument constructor
     * leaves it null.
     */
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
     * Leaves every field at its initializer or default, including a null children list.
     */
    public Comment2() {
    }

    /**
     * The required keys are auid, avatar, symbol, comment, date, dlcount, lcount, level, name,
     * rcount, id, ischild, isdelete and isreport; any missing one aborts construction.
     */
    public Comment2(JSONObject json) {
        try {
            this.authorId = json.getString("auid");
            this.avatar = json.getString("avatar");
            this.symbol = json.getString("symbol");
            if (json.has("code")) {
                this.code = json.getString("code");
            }
            if (json.has("reply")) {
                this.reply = json.getString("reply");
            }
            if (json.has("replyto")) {
                this.replyTo = json.getString("replyto");
            }
            this.comment = json.getString("comment");
            this.date = json.getString("date");
            this.dislikeCount = json.getString("dlcount");
            this.likeCount = json.getString("lcount");
            this.level = json.getInt("level");
            if (json.has("link")) {
                this.link = json.getString("link");
            }
            if (json.has("icon")) {
                this.icon = json.getString("icon");
            }
            this.name = json.getString("name");
            // notificationType stays 0 when "ntype" is absent.
            if (json.has("ntype")) {
                this.notificationType = json.getInt("ntype");
            }
            this.replyCount = json.getInt("rcount");
            if (json.has("type")) {
                this.type = json.getString("type");
            }
            this.id = json.getString("id");
            if (json.has("image")) {
                this.image = json.getString("image");
            }
            this.isChild = json.getBoolean("ischild");
            if (json.has("isparent")) {
                this.isParent = json.getBoolean("isparent");
            }
            if (json.has("following")) {
                this.following = json.getBoolean("following");
            }
            if (json.has("blocked")) {
                this.blocked = json.getBoolean("blocked");
            }
            if (json.has("fix")) {
                this.fixed = json.getBoolean("fix");
            }
            this.isDeleted = json.getBoolean("isdelete");
            this.isReported = json.getBoolean("isreport");
            if (json.has("isme")) {
                this.isMe = json.getBoolean("isme");
            }
            // Created before the optional flags and the child loop, so the list exists even when
            // "childs" is absent or empty.
            this.children = new ArrayList();
            if (json.has("liked")) {
                this.liked = json.getBoolean("liked");
            }
            if (json.has("disliked")) {
                this.disliked = json.getBoolean("disliked");
            }
            if (json.has("fixable")) {
                this.fixable = json.getBoolean("fixable");
            }
            if (json.has("noreply")) {
                this.noReply = json.getBoolean("noreply");
            }
            if (json.has("purchased")) {
                this.purchased = json.getBoolean("purchased");
            }
            if (json.has("verified")) {
                this.verified = json.getBoolean("verified");
            }
            // Each element is parsed by this same constructor, so the recursion goes as deep as
            // the nesting does. A child missing a required key makes the whole parent fail.
            if (json.has("childs")) {
                JSONArray children = json.getJSONArray("childs");
                for (int i = 0; i < children.length(); i++) {
                    this.children.add(new Comment2(children.getJSONObject(i)));
                }
            }
            if (json.has("shareUrl")) {
                this.shareUrl = json.getString("shareUrl");
            }
            if (json.has("parent")) {
                this.parent = json.getString("parent");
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
