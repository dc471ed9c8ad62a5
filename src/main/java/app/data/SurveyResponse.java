/*
 * Parses a survey reply made of two required arrays: link entries from "response", each turned
 * into a SurveyLink, and plain question strings from "questions". Both lists keep array order and
 * are never null after construction.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyResponse {
    public ArrayList<SurveyLink> links;
    public ArrayList<String> questions;


    /**
     * Static nested, so links can be built without a SurveyResponse instance.
     */
    public static class SurveyLink {
        public String url;
        public String name;
        public String icon;

        /**
         * url, name and icon must all be present.
         */
        public SurveyLink(JSONObject json) {
            try {
                this.url = json.getString("url");
                this.name = json.getString("name");
                this.icon = json.getString("icon");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public SurveyResponse(JSONObject json) {
        try {
            // Read from the "response" key, not from "links".
            JSONArray links = json.getJSONArray("response");
            this.links = new ArrayList();
            for (int i = 0; i < links.length(); i++) {
                this.links.add(new SurveyLink(links.getJSONObject(i)));
            }
            // A missing "questions" array aborts construction even after the links have parsed.
            JSONArray questions = json.getJSONArray("questions");
            this.questions = new ArrayList();
            for (int i = 0; i < questions.length(); i++) {
                this.questions.add(questions.getString(i));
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
