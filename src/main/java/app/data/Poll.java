/*
 * Parses a poll with its text options, per-user votes and a reply thread. Options and votes come
 * from required arrays and keep array order, while replies under "childs" become Comment2 trees.
 * CellItem builds a Poll for cell code 5.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Poll {
    public String date;
    public int replyCount;
    public ArrayList<String> options;
    public String name;
    public boolean voted;
    public int total;
    public String id;
    public String question;
    /**
     * Holds one entry per element of the "votes" array.
     */
    public ArrayList<PollVote> votes;
    /**
     * Never null after construction; it is empty when "childs" is absent.
     */
    public ArrayList<Comment2> children;


    /**
     * A non-static inner class, so each vote is tied to an enclosing Poll; the Poll constructor
     * creates votes using its own instance implicitly.
     */
    public class PollVote {
        public int id;
        /**
         * Read from the "vote" key.
         */
        public int option;
        public String color;

        public PollVote(JSONObject json) {
            try {
                this.id = json.getInt("id");
                this.option = json.getInt("vote");
                this.color = json.getString("color");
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
     * date, rcount, options, name, voted, total, id, question and votes are required; only childs
     * is optional.
     */
    public Poll(JSONObject json) {
        try {
            this.date = json.getString("date");
            this.replyCount = json.getInt("rcount");
            JSONArray options = json.getJSONArray("options");
            this.options = new ArrayList();
            for (int i = 0; i < options.length(); i++) {
                this.options.add(options.getString(i));
            }
            this.name = json.getString("name");
            this.voted = json.getBoolean("voted");
            this.total = json.getInt("total");
            this.id = json.getString("id");
            this.question = json.getString("question");
            JSONArray votes = json.getJSONArray("votes");
            this.votes = new ArrayList();
            for (int i = 0; i < votes.length(); i++) {
                this.votes.add(new PollVote(votes.getJSONObject(i)));
            }
            this.children = new ArrayList();
            // A failing reply aborts the whole poll.
            if (json.has("childs")) {
                JSONArray children = json.getJSONArray("childs");
                for (int i = 0; i < children.length(); i++) {
                    this.children.add(new Comment2(children.getJSONObject(i)));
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
