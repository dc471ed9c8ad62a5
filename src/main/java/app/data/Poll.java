package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Poll with its options, recorded votes and optional comment replies.
 */
public class Poll {
    public String date;
    public int replyCount;
    public ArrayList<String> options;
    public String name;
    public boolean voted;
    public int total;
    public String id;
    public String question;
    public ArrayList<PollVote> votes;
    public ArrayList<Comment2> children;


    /**
     * Inner, non-static class, so each PollVote keeps a reference to its enclosing Poll and can
     * only be created through a Poll instance.
     */
    public class PollVote {
        public int id;
        public int option;
        public String color;

        public PollVote(JSONObject jSONObject) {
            try {
                this.id = jSONObject.getInt("id");
                this.option = jSONObject.getInt("vote");
                this.color = jSONObject.getString("color");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        // Rethrows a checked exception without declaring it.
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Every key except "childs" is required. "options" entries must be strings and "votes" entries
     * objects, or the whole poll fails.
     */
    public Poll(JSONObject jSONObject) {
        try {
            this.date = jSONObject.getString("date");
            this.replyCount = jSONObject.getInt("rcount");
            JSONArray jSONArray = jSONObject.getJSONArray("options");
            this.options = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                this.options.add(jSONArray.getString(i));
            }
            this.name = jSONObject.getString("name");
            this.voted = jSONObject.getBoolean("voted");
            this.total = jSONObject.getInt("total");
            this.id = jSONObject.getString("id");
            this.question = jSONObject.getString("question");
            JSONArray jSONArray2 = jSONObject.getJSONArray("votes");
            this.votes = new ArrayList();
            for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                this.votes.add(new PollVote(jSONArray2.getJSONObject(i2)));
            }
            // Created before the check, so children is empty rather than null when "childs" is
            // absent. Each child parses as a Comment2, and one bad child fails the poll.
            this.children = new ArrayList();
            if (jSONObject.has("childs")) {
                JSONArray jSONArray3 = jSONObject.getJSONArray("childs");
                for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                    this.children.add(new Comment2(jSONArray3.getJSONObject(i3)));
                }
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
