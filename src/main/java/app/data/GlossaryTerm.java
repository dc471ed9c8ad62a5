/*
 * Holds one glossary entry (id, letter, term and optional content) parsed from a JSON object;
 * PagedList builds one for each element of its "list" array.
 */
package app.data;

import org.json.JSONObject;

public class GlossaryTerm {
    public String id;
    public String letter;
    public String term;
    public String content;

    /**
     * id, letter and term must be present; content stays null when absent.
     */
    public GlossaryTerm(JSONObject json) {
        try {
            this.id = json.getString("id");
            this.letter = json.getString("letter");
            this.term = json.getString("term");
            if (json.has("content")) {
                this.content = json.getString("content");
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
