/*
 * Builds a user profile from JSON. Most keys are optional and leave their field at its default
 * when absent, but "avatar", "username", "symbol" and the "expert" object (with "title" and
 * "perc") are required. Many switches arrive as strings and count as true only when equal to "on",
 * while others are read as JSON booleans or ints. Counters can come from a nested "counts" object
 * and from a top-level "ncount". An optional "sfilter" object is unpacked into parallel lists of
 * flags, keys and display labels that share one index.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile2 {
    public String auid;
    public String id;
    public String passkey;
    public boolean passcodeOn;
    public boolean verified;
    public boolean purchased;
    public String avatar;
    public String username;
    public String symbol;
    public boolean newUser;
    public boolean following;
    public boolean cblind;
    public String link;
    public boolean blocked;
    public boolean nightMode;
    public boolean admin;
    public ExpertStats expert;
    public double expertPercent;
    public String expertTitle;
    /**
     * An empty string rather than null when "desc" is absent.
     */
    public String description = "";
    public int followerCount;
    public int followingCount;
    public int noteCount;
    public int commentCount;
    public int point;
    public int level;
    /**
     * Stays null, not empty, when the profile has no "items".
     */
    public ArrayList<CellItem> items;
    public int block;
    public String email;
    public int privacy;
    public int reportPortfolio;
    public int reportInvestment;
    public boolean sgroup;
    public boolean notifNews;
    public boolean notifFollower;
    public boolean verifiedProtect;
    public boolean notifSms;
    public boolean notifSignal;
    public boolean notifEmail;
    public int notifTime;
    public String phone;
    /**
     * These four fields are filled only when the profile carries "sfilter"; otherwise all of them
     * stay null.
     */
    public JSONObject sfilterJson;
    public boolean sfilterFlags[];
    public List<String> sfilterKeys;
    public List<String> sfilterLabels;

    /**
     * Leaves every field at its default, except that description is the empty string.
     */
    public UserProfile2() {

    }

    public UserProfile2(JSONObject profile) {
        try {
            if (profile.has("auid")) {
                this.auid = profile.getString("auid");
            }
            if (profile.has("id")) {
                this.id = profile.getString("id");
            }
            if (profile.has("passkey")) {
                this.passkey = profile.getString("passkey");
            }
            if (profile.has("passcode")) {
                // A string switch: any value other than "on", such as "off", gives false.
                this.passcodeOn = profile.getString("passcode").equals("on");
            }
            if (profile.has("verified")) {
                this.verified = profile.getBoolean("verified");
            }
            if (profile.has("purchased")) {
                this.purchased = profile.getBoolean("purchased");
            }
            this.avatar = profile.getString("avatar");
            this.username = profile.getString("username");
            this.symbol = profile.getString("symbol");
            if (profile.has("newuser")) {
                this.newUser = profile.getBoolean("newuser");
            }
            if (profile.has("following")) {
                // Accepts either the string "true" or "on". Any other value, or an absent key,
                // leaves following false.
                this.following = profile.getString("following").equals("true") || profile.getString("following").equals("on");
            }
            if (profile.has("cblind")) {
                this.cblind = profile.getString("cblind").equals("on");
            }
            if (profile.has("link")) {
                this.link = profile.getString("link");
            }
            if (profile.has("isblocked")) {
                this.blocked = profile.getString("isblocked").equals("on");
            }
            if (profile.has("nmode")) {
                this.nightMode = profile.getString("nmode").equals("on");
            }
            if (profile.has("admin")) {
                this.admin = profile.getBoolean("admin");
            }
            // "expert" is required, so a profile without it fails as a whole. ExpertStats has
            // package access only, so its values are copied into the two public fields for use
            // outside this package.
            this.expert = new ExpertStats(profile.getJSONObject("expert"));
            this.expertPercent = expert.percent;
            this.expertTitle = expert.title;
            if (profile.has("desc")) {
                this.description = profile.getString("desc");
            }
            // Each counter inside "counts" is optional on its own; missing ones stay 0.
            if (profile.has("counts")) {
                JSONObject counts = profile.getJSONObject("counts");
                if (counts.has("follower")) {
                    this.followerCount = counts.getInt("follower");
                }
                if (counts.has("following")) {
                    this.followingCount = counts.getInt("following");
                }
                if (counts.has("ncount")) {
                    this.noteCount = counts.getInt("ncount");
                }
                if (counts.has("cmtcount")) {
                    this.commentCount = counts.getInt("cmtcount");
                }
            }
            // This is read after "counts", so a top-level "ncount" wins. For example,
            // counts.ncount 4 with a top-level ncount of 7 leaves noteCount at 7.
            if (profile.has("ncount")) {
                this.noteCount = profile.getInt("ncount");
            }
            if (profile.has("point")) {
                this.point = profile.getInt("point");
            }
            if (profile.has("leveli")) {
                this.level = profile.getInt("leveli");
            }
            if (profile.has("items")) {
                this.items = new ArrayList<>();
                JSONArray items = profile.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    this.items.add(new CellItem(items.getJSONObject(i)));
                }
            }
            if (profile.has("block")) {
                this.block = profile.getInt("block");
            }
            if (profile.has("email")) {
                this.email = profile.getString("email");
            }
            if (profile.has("privacy")) {
                this.privacy = profile.getInt("privacy");
            }
            if (profile.has("reportPortfolio")) {
                this.reportPortfolio = profile.getInt("reportPortfolio");
            }
            if (profile.has("reportInvestment")) {
                this.reportInvestment = profile.getInt("reportInvestment");
            }
            // The && short-circuits, so getString runs only when the key exists; an absent key
            // gives false without throwing.
            this.sgroup = profile.has("sgroup") && profile.getString("sgroup").equals("on");
            this.notifNews = profile.has("notifNews") && profile.getString("notifNews").equals("on");
            this.notifFollower = profile.has("notifFollower") && profile.getString("notifFollower").equals("on");
            this.verifiedProtect = profile.has("verifiedProtect") && profile.getString("verifiedProtect").equals("on");
            this.notifSms = profile.has("notifSMS") && profile.getString("notifSMS").equals("on");
            this.notifSignal = profile.has("notifSignal") && profile.getString("notifSignal").equals("on");
            // Read as a JSON boolean, unlike the "on" string switches just above.
            if (profile.has("notifEmail")) {
                this.notifEmail = profile.getBoolean("notifEmail");
            }
            if (profile.has("notifTime")) {
                this.notifTime = profile.getInt("notifTime");
            }
            if (profile.has("phone")) {
                this.phone = profile.getString("phone");
            }
            if (profile.has("sfilter")) {
                this.sfilterJson = profile.getJSONObject("sfilter");
                // The flags are sized to the key count, so flags, keys and labels each get one
                // entry per key, at the same index i.
                this.sfilterFlags = new boolean[this.sfilterJson.length()];
                this.sfilterKeys = new ArrayList<>();
                this.sfilterLabels = new ArrayList<>();
                for (int i = 0; i < this.sfilterJson.length(); i++) {
                    // Each filter value must be a boolean; any other value makes getBoolean throw,
                    // and the whole profile fails.
                    this.sfilterFlags[i] = this.sfilterJson.getBoolean(this.sfilterJson.names().getString(i));
                    this.sfilterKeys.add(this.sfilterJson.names().getString(i));
                    // A key not listed in any case below falls to default and receives the "Tüm
                    // Yorumlar" label, so the labels list always grows in step with the keys.
                    switch (this.sfilterJson.names().getString(i)) {
                        default:
                            this.sfilterLabels.add("Tüm Yorumlar");
                            break;
                        case "portfolio":
                            this.sfilterLabels.add("Portföyümdekiler");
                            break;
                        case "exchange":
                            this.sfilterLabels.add("Pariteler");
                            break;
                        case "gold":
                            this.sfilterLabels.add("Altın");
                            break;
                        case "stock":
                            this.sfilterLabels.add("Borsa");
                            break;
                        case "currency":
                            this.sfilterLabels.add("Döviz");
                            break;
                        case "endex":
                            this.sfilterLabels.add("Endeks");
                            break;
                        case "emtia":
                            this.sfilterLabels.add("Emtialar");
                            break;
                        case "coin":
                            this.sfilterLabels.add("Kripto Para");
                            break;
                    }
                }
            }
        } catch (Throwable tr) {
            throw sneakyThrow(tr);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        throw (T) tr;
    }

    /**
     * A non-static inner class with package access. It reads two required keys and reports
     * failures through the outer sneakyThrow.
     */
    class ExpertStats {

        public double percent;
        public String title;

        public ExpertStats(JSONObject expert) {
            try {
                this.title = expert.getString("title");
                this.percent = expert.getDouble("perc");
            } catch (Throwable tr) {
                throw sneakyThrow(tr);
            }
        }
    }
}
