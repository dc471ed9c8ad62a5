package app.data;

import org.json.JSONObject;

/**
 * Glossary entry. "id", "letter" and "term" are required. "content" is optional and stays null
 * when absent.
 */
public class GlossaryTerm {
    public String id;
    public String letter;
    public String term;
    public String content;

    public GlossaryTerm(JSONObject jSONObject) {
        try {
            this.id = jSONObject.getString("id");
            this.letter = jSONObject.getString("letter");
            this.term = jSONObject.getString("term");
            if (jSONObject.has("content")) {
                this.content = jSONObject.getString("content");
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
