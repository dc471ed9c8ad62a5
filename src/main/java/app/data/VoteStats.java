/*
 * Reads a titled vote tally whose total, up and down counts come from required integer keys.
 */
package app.data;

import org.json.JSONObject;

public class VoteStats {
    public String title;
    public int total;
    public int up;
    public int down;

    public VoteStats(JSONObject stats) {
        try {
            this.title = stats.getString("title");
            // The total is stored as given and not checked against up plus down. For example, up
            // 3, down 2 and total 6 are all kept as read.
            this.total = stats.getInt("total");
            this.up = stats.getInt("up");
            this.down = stats.getInt("down");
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
